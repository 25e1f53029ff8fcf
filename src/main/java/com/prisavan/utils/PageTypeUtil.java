/*
 * Finds a tab title by comparing the page type with each tab's type text in MainActivity's bar, in
 * bar order; no bar or no match gives null.
 */
package com.prisavan.utils;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.MainBarList;

/** The page types of the ad requests are the tab types of the bottom bar. */
public class PageTypeUtil {
	/** The title of the bar's tab of that type, or null. */
	public static String getTabName(String pageType) {
		if (MainActivity.mainBarAdapter != null) {
			for (MainBarList tab : MainActivity.mainBarAdapter.getTabs()) {
				if (tab.getType().equals(pageType)) {
					return tab.getTitle();
				}
			}
		}
		return null;
	}
}
