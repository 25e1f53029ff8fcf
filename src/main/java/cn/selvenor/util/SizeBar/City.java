/*
 * Plain holder of a province name and its group letter, sorted by PinyinComparator and listed by
 * CityAdapter.
 */
package cn.selvenor.util.SizeBar;

/** 省份及其分组字母 */
public class City {
	/**
	 * sortLetters may be null; readers use only its first character.
	 */
	private String name, sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
