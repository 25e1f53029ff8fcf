/*
 * Reads pageId and url from a value map such as BannerConverter's; a missing key leaves that field
 * null.
 */
package com.prisavan.bean;

import java.util.Map;

/** Where a tap leads: the page id and, for a link, its address. */
public class JumpParam {
	private String pageId, url;

	public JumpParam(Map<String, String> values) {
		pageId = values.get("pageId");
		url = values.get("url");
	}

	public String getPageId() {
		return pageId;
	}

	public String getUrl() {
		return url;
	}
}
