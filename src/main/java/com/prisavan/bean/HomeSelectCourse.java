/*
 * Holds a chosen exam as parsed from the server's interestExam object: category, template, unit
 * flag, course list and tab bar. isShowUnit comes from outside that object and is set after
 * parsing.
 */
package com.prisavan.bean;

import java.util.List;

/** The chosen exam: its courses and its tab bar (server keys). */
public class HomeSelectCourse {
	private String categoryId;
	private int templateId;
	private int isShowUnit;
	private List<CourseListBean> courseList;
	private List<MainBarList> appTabbarList;

	public String getCategoryId() {
		return categoryId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public void setIsShowUnit(int isShowUnit) {
		this.isShowUnit = isShowUnit;
	}

	public List<CourseListBean> getCourseList() {
		return courseList;
	}

	public List<MainBarList> getAppTabbarList() {
		return appTabbarList;
	}

	public void setAppTabbarList(List<MainBarList> appTabbarList) {
		this.appTabbarList = appTabbarList;
	}

	/**
	 * True both for a missing bar and for an empty one, so callers need only this one check.
	 */
	public boolean isEmptyBarList() {
		return appTabbarList == null || appTabbarList.isEmpty();
	}

	public static class CourseListBean {
		private String id;

		public String getId() {
			return id;
		}
	}
}
