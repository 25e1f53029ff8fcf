/*
 * Orders City objects by group letter, putting null or "#" letters after every lettered entry.
 */
package cn.selvenor.util.SizeBar;

import java.util.Comparator;

/** 按分组字母排序，无字母的排在最后 */
public class PinyinComparator implements Comparator<City> {
	@Override
	public int compare(City a, City b) {
		String x = a.getSortLetters() == null ? "#" : a.getSortLetters();
		String y = b.getSortLetters() == null ? "#" : b.getSortLetters();
		if (x.equals("#") != y.equals("#")) {
			return x.equals("#") ? 1 : -1;
		}
		// Otherwise plain String order, so two "#" entries compare equal and uppercase sorts
		// before lowercase.
		return x.compareTo(y);
	}
}
