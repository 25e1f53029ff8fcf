/*
 * Course record mapped by Gson. courseId is the only numeric field; state, times and ids stay as
 * the server's text, so callers parse them where needed. It is Serializable so it can pass between
 * screens and sit inside Classes.
 */
package cn.selvenor.domain;

import java.io.Serializable;

/** 课程，字段名与服务器返回的键一致 */
public class Course implements Serializable {
	/**
	 * Holds 0 until set or parsed.
	 */
	private int courseId;
	private String courseName;
	private String categoryid;
	private String courseType;
	private String curState;
	private String endTime;
	private String studyTime;
	private String remainderTime;
	/**
	 * Read-only once parsed; no setter is defined.
	 */
	private String agreementId;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCourseType() {
		return courseType;
	}

	public String getCurState() {
		return curState;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public String getRemainderTime() {
		return remainderTime;
	}

	public String getAgreementId() {
		return agreementId;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
}
