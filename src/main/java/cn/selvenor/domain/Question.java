/*
 * Holds one old-bank question with the user's answer, note and collect state kept alongside.
 * isRight grades the user's answer against the correct one as order-free comma lists, and getScore
 * turns that outcome into a printable score. branchque holds the sub-questions and also serves as
 * the loaded-detail flag.
 */
package cn.selvenor.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/** 试题，字段名与服务器返回的键一致 */
public class Question implements Serializable {
	private String qid, unitid, qguid, title, stem, option, optionid, optionlist, answer, explanation, extent;
	private String knowpoint, knowpointcode, videocode, statistics, useranswer, collectstate, notecontent;
	private String thistype, pagecode, qwastetime;
	private int quetype, enginemode;
	private double score;
	private ArrayList<Question> branchque;

	public String getqId() {
		return qid;
	}

	public void setqId(String qid) {
		this.qid = qid;
	}

	public void setUnitId(String unitid) {
		this.unitid = unitid;
	}

	public void setqGuid(String qguid) {
		this.qguid = qguid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStem() {
		return stem;
	}

	public void setStem(String stem) {
		this.stem = stem;
	}

	/** 选项内容，以 | 分隔 */
	public String[] getOptions() {
		// split takes a regex, so the pipe must be escaped. A null or empty string yields an empty
		// array, and "A|B|C" yields three options.
		return option == null || option.isEmpty() ? new String[0] : option.split("\\|");
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String[] getOptionIDs() {
		// Unlike getOptions and getOptionList, a missing or empty id string yields null rather
		// than an empty array, so callers must check for null.
		return optionid == null || optionid.isEmpty() ? null : optionid.split(",");
	}

	public void setOptionID(String optionid) {
		this.optionid = optionid;
	}

	public String[] getOptionList() {
		return optionlist == null || optionlist.isEmpty() ? new String[0] : optionlist.split(",");
	}

	public void setOptionList(String optionlist) {
		this.optionlist = optionlist;
	}

	public String getAnswers() {
		return answer;
	}

	public void setAnswers(String answer) {
		this.answer = answer;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public void setExtent(String extent) {
		this.extent = extent;
	}

	public String getZhishidian() {
		return knowpoint;
	}

	public void setZhishidian(String knowpoint) {
		this.knowpoint = knowpoint;
	}

	public String getKnowpointcode() {
		return knowpointcode;
	}

	public void setKnowpointcode(String knowpointcode) {
		this.knowpointcode = knowpointcode;
	}

	public String getVideocode() {
		return videocode;
	}

	public void setVideocode(String videocode) {
		this.videocode = videocode;
	}

	public String getStatistics() {
		return statistics;
	}

	public void setStatistics(String statistics) {
		this.statistics = statistics;
	}

	public String getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public String getCollectState() {
		return collectstate;
	}

	public void setCollectState(String collectstate) {
		this.collectstate = collectstate;
	}

	public String getNoteContent() {
		return notecontent;
	}

	public void setNoteContent(String notecontent) {
		this.notecontent = notecontent;
	}

	public void setThisType(String thistype) {
		this.thistype = thistype;
	}

	public void setPageCode(String pagecode) {
		this.pagecode = pagecode;
	}

	public void setQwastetime(String qwastetime) {
		this.qwastetime = qwastetime;
	}

	public int getType() {
		return quetype;
	}

	public void setType(int quetype) {
		this.quetype = quetype;
	}

	public int getEnginemode() {
		return enginemode;
	}

	public void setEnginemode(int enginemode) {
		this.enginemode = enginemode;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public ArrayList<Question> getBranchque() {
		return branchque;
	}

	public void setBranchque(ArrayList<Question> branchque) {
		this.branchque = branchque;
	}

	/**
	 * Any list set on branchque counts, even an empty one; only null means not loaded.
	 */
	public boolean isHasLoadDetail() {
		return branchque != null;
	}

	/** "0" 未作答，"1" 正确，"2" 错误；主观题作答即为 "1" */
	public String isRight() {
		// A blank or whitespace-only answer counts as unanswered before any grading. When
		// enginemode is 4, any non-blank answer grades "1"; otherwise the sorted id lists must be
		// equal.
		if (useranswer == null || useranswer.trim().isEmpty()) {
			return "0";
		}
		if (enginemode == 4) {
			return "1";
		}
		return sorted(useranswer).equals(sorted(answer)) ? "1" : "2";
	}

	private static String sorted(String ids) {
		// Strips spaces, splits on commas and sorts, so "C, A" and "A,C" both become [A, C]. A
		// null answer is treated as an empty string.
		String[] a = (ids == null ? "" : ids.replace(" ", "")).split(",");
		Arrays.sort(a);
		return Arrays.toString(a);
	}

	/** 本题得分：主观题为评分，客观题答对得分值 */
	public String getScore(double fenzhi) {
		// When enginemode is 4, the stored score is used; otherwise the question earns fenzhi only
		// if isRight is "1". A whole value prints without decimals: 2.0 gives "2", while 1.5 stays
		// "1.5".
		double s = enginemode == 4 ? score : "1".equals(isRight()) ? fenzhi : 0;
		return s == (long) s ? String.valueOf((long) s) : String.valueOf(s);
	}
}
