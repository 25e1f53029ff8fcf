/*
 * Serializable class option of a course, holding its parent course, title and price text, so it
 * can travel in an Intent or a Bundle.
 */
package cn.selvenor.domain;

import java.io.Serializable;

/** 所选课程的班次 */
public class Classes implements Serializable {
	private Course parent;
	private String title;
	private String price;

	public Course getParent() {
		return parent;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}
}
