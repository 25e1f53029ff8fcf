package cn.selvenor.domain;

import java.io.Serializable;

/** 试题 */
public class Question implements Serializable {
	private String qId;
	private String title;

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
