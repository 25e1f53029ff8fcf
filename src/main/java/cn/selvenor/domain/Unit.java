/*
 * One practice or video unit filled by key name. unitid is boxed, so it is null when the data
 * lacks it. selected can be read and written, while free can only be written.
 */
package cn.selvenor.domain;

import java.io.Serializable;

/** 单元：练习的章节单元或视频单元，字段名与服务器返回的键一致 */
public class Unit implements Serializable {
	private Integer unitid;
	private String vid;
	private String title;
	private String videocode;
	private boolean free;
	private boolean selected;

	public Integer getUnitid() {
		return unitid;
	}

	public void setUnitid(Integer unitid) {
		this.unitid = unitid;
	}

	public String getVid() {
		return vid;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoCode() {
		return videocode;
	}

	public void setVideoCode(String videoCode) {
		this.videocode = videoCode;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
