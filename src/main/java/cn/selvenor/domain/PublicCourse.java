/*
 * Pairs an exam category id with a title; both are set only in the constructor, and there are no
 * setters.
 */
package cn.selvenor.domain;

import java.io.Serializable;

/** 公开课：按考试分类 */
public class PublicCourse implements Serializable {
	private String categoryid;
	private String title;

	public PublicCourse(String categoryid, String title) {
		this.categoryid = categoryid;
		this.title = title;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public String getTitle() {
		return title;
	}
}
