/*
 * Holds one new-bank question. Unlike Question, the grading result arrives precomputed in isright
 * instead of being derived from the answers. A question whose struct is 2 keeps its parts in
 * subquestionlist, which starts as an empty list when the data lacks that key.
 */
package cn.selvenor.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 试题（新题库），字段名与服务器返回的键一致 */
public class QuestionNew implements Serializable {
	private String qid, title, stem, option, optionid, answer, explanation, extent, useranswer, notecontent;
	private int struct, enginemode, isright;
	private double score, fenzhi;
	private List<QuestionNew> subquestionlist = new ArrayList<QuestionNew>();

	public String getQid() {
		return qid;
	}

	public int getStruct() {
		return struct;
	}

	public List<QuestionNew> getSubquestionList() {
		return subquestionlist;
	}

	public int getEnginemode() {
		return enginemode;
	}

	/** 0 未作答，1 正确，2 错误，3 主观题已评分 */
	public int getIsright() {
		return isright;
	}

	public void setIsright(int isright) {
		this.isright = isright;
	}

	public String isRight() {
		// The String form of isright lets callers compare with "1" or "2" the same way they do
		// with Question.isRight.
		return String.valueOf(isright);
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getFenzhi() {
		return fenzhi;
	}

	public String getUserAnswerTxt() {
		return useranswer;
	}

	public void setUseranswer(String useranswer) {
		this.useranswer = useranswer;
	}

	public String getTitle() {
		return title;
	}

	public String getStem() {
		return stem;
	}

	public String[] getOptions() {
		return option == null || option.isEmpty() ? new String[0] : option.split("\\|");
	}

	public String[] getOptionIds() {
		// A missing id string returns an empty array here, whereas Question.getOptionIDs returns
		// null.
		return optionid == null || optionid.isEmpty() ? new String[0] : optionid.split(",");
	}

	public String getAnswer() {
		return answer;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getExtent() {
		return extent;
	}

	public String getNotecontent() {
		return notecontent;
	}

	public void setNotecontent(String notecontent) {
		this.notecontent = notecontent;
	}
}
