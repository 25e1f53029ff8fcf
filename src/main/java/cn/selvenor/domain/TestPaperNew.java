/*
 * Holds a new-bank paper parsed with Gson, after the same questionlist check as TestPaper. It
 * offers two derived views of its QuestionNew list. One lists the answered subjective questions,
 * flattening compound questions into their parts. The other is a copy of the paper reduced to the
 * wrongly answered questions.
 */
package cn.selvenor.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 试卷（新题库），字段名与服务器返回的键一致 */
public class TestPaperNew implements Serializable {
	private String paperid, unitname, learntype, handintime, currentaccuracy;
	private int wastetime;
	private double studyedsubjectscore;
	private Map<String, Integer> studyedstatus;
	private List<QuestionNew> questionlist = new ArrayList<QuestionNew>();

	public static TestPaperNew parse(JSONObject json) throws JSONException {
		if (!json.has("questionlist")) {
			throw new JSONException("no questionlist");
		}
		return new Gson().fromJson(json.toString(), TestPaperNew.class);
	}

	public List<QuestionNew> getQuestionList() {
		return questionlist;
	}

	public String getPaperid() {
		return paperid;
	}

	public String getUnitname() {
		return unitname;
	}

	public String getLearnType() {
		return learntype;
	}

	public String getHandintime() {
		return handintime;
	}

	public String getCurrentaccuracy() {
		return currentaccuracy;
	}

	public int getWastetime() {
		return wastetime;
	}

	public double getStudyedSubjectScore() {
		return studyedsubjectscore;
	}

	public Map<String, Integer> getStudyedStatus() {
		return studyedstatus;
	}

	/** 已作答的主观题（含复合题的小题） */
	public List<QuestionNew> getStudyedSubjectQuestions() {
		List<QuestionNew> list = new ArrayList<QuestionNew>();
		for (QuestionNew q : questionlist) {
			// A compound question (struct 2) contributes only its sub-questions; any other
			// question contributes itself. A question is kept when enginemode is 4 and isright is
			// not 0.
			for (QuestionNew s : q.getStruct() == 2 ? q.getSubquestionList() : java.util.Collections.singletonList(q)) {
				if (s.getEnginemode() == 4 && s.getIsright() != 0) {
					list.add(s);
				}
			}
		}
		return list;
	}

	/** 只含做错题目的试卷（复合题任一小题错即算错） */
	public TestPaperNew getWrongQuestionPaper() {
		// The Gson round trip makes a separate copy of the paper, so clearing and refilling its
		// list leaves this paper's list intact. The questions added afterwards are the same
		// instances as in this paper.
		TestPaperNew wrong = new Gson().fromJson(new Gson().toJson(this), TestPaperNew.class);
		wrong.questionlist.clear();
		for (QuestionNew q : questionlist) {
			// A question is wrong if it or any of its sub-questions has isright 2. A question
			// without sub-questions loops over an empty list.
			boolean isWrong = q.getIsright() == 2;
			for (QuestionNew s : q.getSubquestionList()) {
				isWrong |= s.getIsright() == 2;
			}
			if (isWrong) {
				wrong.questionlist.add(q);
			}
		}
		return wrong;
	}
}
