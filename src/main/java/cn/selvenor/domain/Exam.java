/*
 * An exam with an id and a title. Its smallclass list holds sub-exams of the same type, forming a
 * tree, and starts empty rather than null.
 */
package cn.selvenor.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 考试，smallclass 为其下的子考试 */
public class Exam implements Serializable {
	private String id;
	private String title;
	private List<Exam> smallclass = new ArrayList<Exam>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Exam> getSmallclass() {
		return smallclass;
	}
}
