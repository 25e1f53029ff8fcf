/*
 * Reads an exam period's start time and kaoqi from JSON object text. On bad text it logs the error
 * and returns an ExamDate with null fields; missing keys give empty strings through optString.
 */
package cn.selvenor.domain;

import org.json.JSONObject;

/** 考期：开考时间与考期编号 */
public class ExamDate {
	private String starttime;
	private String kaoqi;

	public static ExamDate parseJson(String json) {
		ExamDate date = new ExamDate();
		try {
			JSONObject object = new JSONObject(json);
			date.starttime = object.optString("starttime");
			date.kaoqi = object.optString("kaoqi");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getKaoqi() {
		return kaoqi;
	}
}
