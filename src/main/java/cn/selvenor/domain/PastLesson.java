/*
 * One past session of a live series, holding an id, a title and a subtitle that are filled through
 * setters one by one.
 */
package cn.selvenor.domain;

/** 往期（直播的一期） */
public class PastLesson {
	private int id;
	private String title, subtitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
