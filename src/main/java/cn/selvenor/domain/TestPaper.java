/*
 * Holds an old-bank paper parsed with Gson and derives its tallies from the questions. count walks
 * questionlist matching each Question.isRight result, and the right, wrong, answered and accuracy
 * getters all build on it. branchlist is transient, so Java serialization and Gson both skip it;
 * it must be set separately through setBranchlist.
 */
package cn.selvenor.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 试卷（旧题库），字段名与服务器返回的键一致 */
public class TestPaper implements Serializable {
	private String paperid, unitname, learntype, kaoqi, suff, rightrecord, currentaccuracy;
	private int lastqid, timing;
	/**
	 * Boxed, so it stays null until it is set or parsed; callers of getWastetime must handle null.
	 */
	private Integer wastetime;
	private double fenzhi;
	private HashMap<String, String> tixingguize = new HashMap<String, String>();
	private List<Question> questionlist = new ArrayList<Question>();
	private transient JSONArray branchlist;

	public static TestPaper parse(JSONObject json) throws JSONException {
		// A response without the questionlist key is rejected before parsing, so no paper built
		// here lacks the key.
		if (!json.has("questionlist")) {
			throw new JSONException("no questionlist");
		}
		return new Gson().fromJson(json.toString(), TestPaper.class);
	}

	public List<Question> getQuestionList() {
		return questionlist;
	}

	public int getLastqid() {
		return lastqid;
	}

	public String getLearnType() {
		return learntype;
	}

	public void setLearnType(String learntype) {
		this.learntype = learntype;
	}

	public String getPaperId() {
		return paperid;
	}

	public String getUnitname() {
		return unitname;
	}

	/**
	 * Every call re-grades every question, so getAccuracy walks the list three times.
	 */
	private int count(String state) {
		int n = 0;
		for (Question q : questionlist) {
			if (state.equals(q.isRight())) {
				n++;
			}
		}
		return n;
	}

	public String getRightNum() {
		return String.valueOf(count("1"));
	}

	public String getWrongNum() {
		return String.valueOf(count("2"));
	}

	public String getAnsewrNum() {
		return String.valueOf(count("1") + count("2"));
	}

	public String getAccuracy() {
		int answered = count("1") + count("2");
		// Integer percentage, rounded down: 7 right out of 9 answered gives 700 / 9 = 77. With
		// nothing answered it returns 0 instead of dividing by zero.
		return String.valueOf(answered == 0 ? 0 : 100 * count("1") / answered);
	}

	public String getRightRecord() {
		return rightrecord;
	}

	public String getKaoqi() {
		return kaoqi;
	}

	public String getSuff() {
		return suff;
	}

	public double getFenzhi() {
		return fenzhi;
	}

	public int getTiming() {
		return timing;
	}

	public Integer getWastetime() {
		return wastetime;
	}

	public void setWastetime(int wastetime) {
		this.wastetime = wastetime;
	}

	public String getCurrentaccuracy() {
		return currentaccuracy;
	}

	public void setCurrentaccuracy(String currentaccuracy) {
		this.currentaccuracy = currentaccuracy;
	}

	public HashMap<String, String> getTixingguize() {
		return tixingguize;
	}

	public JSONArray getBranchlist() {
		return branchlist;
	}

	public void setBranchlist(JSONArray branchlist) {
		this.branchlist = branchlist;
	}
}
