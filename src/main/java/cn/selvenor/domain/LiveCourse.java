/*
 * Live broadcast parsed by Gson from JSON whose keys match the field names, the aly_ ones
 * included. Every value is text and read-only once parsed, and getLiveAddress returns liveaddress.
 * It is Serializable so it can pass between screens.
 */
package cn.selvenor.domain;

import com.google.gson.Gson;

import java.io.Serializable;

/** 正在进行的直播，字段名与服务器返回的键一致 */
public class LiveCourse implements Serializable {
	private String title, date, starttime, endtime, channelnumber, chatroomid;
	private String aly_appname, aly_domain, aly_streamname, liveaddress;

	/**
	 * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
	 */
	public static LiveCourse parseJson(String json) {
		return new Gson().fromJson(json, LiveCourse.class);
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getChannelnumber() {
		return channelnumber;
	}

	public String getChatroomid() {
		return chatroomid;
	}

	public String getAly_appname() {
		return aly_appname;
	}

	public String getAly_domain() {
		return aly_domain;
	}

	public String getAly_streamname() {
		return aly_streamname;
	}

	public String getLiveAddress() {
		return liveaddress;
	}
}
