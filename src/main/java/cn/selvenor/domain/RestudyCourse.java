/*
 * Read-only pair of a course id and the state of its restudy request; there are no setters.
 */
package cn.selvenor.domain;

import java.io.Serializable;

/** 重学申请：课程与申请状态 */
public class RestudyCourse implements Serializable {
	private String courseid;
	private String curstate;

	public String getCourseid() {
		return courseid;
	}

	public String getCurstate() {
		return curstate;
	}
}
