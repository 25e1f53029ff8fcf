/*
 * One bottom-bar tab; its type is kept as text, e.g. 3 becomes "3". The icon is transient, so Gson
 * leaves it out.
 */
package com.prisavan.bean;

/** One tab of the bottom bar: its type (a number as text), title and icon. */
public class MainBarList {
	private transient int icon;
	private String title;
	private String type;

	public MainBarList(int icon, String title, int type) {
		this.icon = icon;
		this.title = title;
		this.type = String.valueOf(type);
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
