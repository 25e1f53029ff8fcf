/*
 * Describes one live class or its replay. parseJson builds it straight from a JSON string, and
 * Gson fills the fields by name, so renaming a field stops the matching key from being read.
 * state, playing and the other fields stay writable through setters after parsing.
 */
package cn.selvenor.domain;

import com.google.gson.Gson;

import java.io.Serializable;

/** 直播课（回放），字段名与服务器返回的键一致；state 1 为未开始 */
public class ReplayCourse implements Serializable {
	private String title, remark, channelnumber, videocode, starttime, endtime, date, chatroomid;
	private int state;
	private boolean playing;

	public static ReplayCourse parseJson(String json) {
		// Creates a new Gson for each call. Malformed JSON is not caught here, so Gson's unchecked
		// exception reaches the caller.
		return new Gson().fromJson(json, ReplayCourse.class);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getChannelnumber() {
		return channelnumber;
	}

	public void setChannelnumber(String channelnumber) {
		this.channelnumber = channelnumber;
	}

	public String getVideocode() {
		return videocode;
	}

	public void setVideocode(String videocode) {
		this.videocode = videocode;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getChatroomid() {
		return chatroomid;
	}

	public void setChatroomid(String chatroomid) {
		this.chatroomid = chatroomid;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
}
