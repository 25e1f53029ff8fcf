/*
 * Holds an ad list as read from the server: each ad's id, title, image, page id and link, exposed
 * through getters only.
 */
package com.prisavan.bean;

import java.util.List;

/** An ad list answer (server keys). */
public class ADMData {
	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public static class ListBean {
		private String id, title, img, pageId, url;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getImg() {
			return img;
		}

		public String getPageId() {
			return pageId;
		}

		public String getUrl() {
			return url;
		}
	}
}
