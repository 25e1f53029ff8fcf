/*
 * Runs one answering session over the paper held by App. onCreate picks practice or analysis mode
 * from the intent and fixes the paper and the starting position. show() then redraws everything
 * for the question at index, or for its sub-question at sub when the parent has struct 2. Prev and
 * next walk through sub-questions before moving to a neighbouring question, and the answer sheet
 * and note editor report back through onActivityResult. submit() stores the chosen answer on the
 * question and posts it, and onResponse writes the server's verdict back into that same object and
 * redraws.
 */
package cn.selvenor.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.QuestionNew;
import cn.selvenor.domain.TestPaperNew;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.question.NoteEditAct;
import cn.selvenor.util.LearnTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** 新题库答题：逐题作答（复合题的小题在可拖动的面板里逐个作答），答题卡跳题与交卷；解析模式显示答案与解析 */
public class QuestionActNew extends BaseActivity implements View.OnClickListener {

	public enum StudyMode {
		EnumStudyMode_Practice, EnumStudyMode_Exam, EnumStudyMode_Analysis
	}

	private TestPaperNew paper;
	private StudyMode studyMode;
	private String learnType;
	/**
	 * index is the position in the paper's question list; sub is the sub-question position, which
	 * only matters when that question has struct 2 and is 0 otherwise.
	 */
	private int index, sub;
	/**
	 * startTime marks when this screen opened and feeds the total time sent with each answer and
	 * to the answer sheet; shownAt is reset on every show(), so wastetime covers only the question
	 * on screen.
	 */
	private long startTime, shownAt;
	/** 已提交的题，按提交顺序；请求号 100 + 下标，回复作用于提交的那道题 */
	private final List<QuestionNew> saving = new ArrayList<QuestionNew>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_question_new);
		boolean analysis = getIntent().getBooleanExtra("isAnalysisMode", false);
		studyMode = analysis ? StudyMode.EnumStudyMode_Analysis : StudyMode.EnumStudyMode_Practice;
		// In practice mode the working paper is replaced by testPaperNew; in analysis mode
		// whatever currentPaper already holds is reviewed.
		if (!analysis) {
			App.getInstance().currentPaper = App.getInstance().testPaperNew;
		}
		paper = App.getInstance().currentPaper;
		learnType = getIntent().getStringExtra("learnType");
		// Negative extras are clamped to 0; values past the end of a list are not checked here and
		// would fail in current().
		index = Math.max(0, getIntent().getIntExtra("question_index", 0));
		sub = Math.max(0, getIntent().getIntExtra("subquestion_index", 0));
		startTime = System.currentTimeMillis();
		findViewById(R.id.question_submit).setOnClickListener(this);
		findViewById(R.id.question_prev).setOnClickListener(this);
		findViewById(R.id.question_next).setOnClickListener(this);
		findViewById(R.id.question_sheet).setOnClickListener(this);
		findViewById(R.id.explain_note_btn).setOnClickListener(this);
		show();
	}

	/**
	 * Returns the question being answered: the parent itself, or for a struct 2 composite its
	 * sub-question at sub.
	 */
	private QuestionNew current() {
		QuestionNew q = paper.getQuestionList().get(index);
		return q.getStruct() == 2 ? q.getSubquestionList().get(sub) : q;
	}

	private void show() {
		// The parent's stem is always shown. For a composite, the sub-question stem appears below
		// it, numbered from 1, and it is hidden when parent and current are the same object.
		QuestionNew parent = paper.getQuestionList().get(index);
		QuestionNew q = current();
		shownAt = System.currentTimeMillis();
		((TextView) findViewById(R.id.test_title)).setText(paper.getUnitname() + " " + (index + 1) + "/"
				+ paper.getQuestionList().size());
		((TextView) findViewById(R.id.question_stem)).setText(parent.getStem());
		TextView subStem = (TextView) findViewById(R.id.question_sub_stem);
		subStem.setVisibility(parent == q ? View.GONE : View.VISIBLE);
		subStem.setText("（" + (sub + 1) + "）" + q.getStem());
		LinearLayout options = (LinearLayout) findViewById(R.id.question_options);
		options.removeAllViews();
		String[] texts = q.getOptions(), ids = q.getOptionIds();
		// Enginemode 4 questions take free text, so no option boxes are built and the EditText is
		// shown instead. Boxes are lettered from 'A' by position, and a missing option text leaves
		// just the letter.
		for (int i = 0; q.getEnginemode() != 4 && i < ids.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setText((char) ('A' + i) + ". " + (i < texts.length ? texts[i] : ""));
			// Wrapping both sides in commas makes each id match exactly: a stored answer "1,12"
			// becomes ",1,12,", which contains ",1," but not ",2,".
			box.setChecked(("," + q.getUserAnswerTxt() + ",").contains("," + ids[i] + ","));
			options.addView(box);
		}
		EditText answerText = (EditText) findViewById(R.id.question_answer_text);
		answerText.setVisibility(q.getEnginemode() == 4 ? View.VISIBLE : View.GONE);
		answerText.setText(q.getEnginemode() == 4 ? q.getUserAnswerTxt() : "");
		boolean analysis = studyMode == StudyMode.EnumStudyMode_Analysis;
		findViewById(R.id.question_submit).setVisibility(analysis ? View.GONE : View.VISIBLE);
		// Outside analysis, the explanation appears only after the server has returned a non-zero
		// isright for this question.
		findViewById(R.id.lyt_explain).setVisibility(analysis || q.getIsright() != 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.explain_answer)).setText("答案：" + q.getAnswer() + "  我的答案："
				+ q.getUserAnswerTxt());
		((TextView) findViewById(R.id.explain_text)).setText("解析：" + q.getExplanation());
		((TextView) findViewById(R.id.explain_note)).setText("笔记：" + q.getNotecontent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.question_submit:
			submit();
			break;
		case R.id.question_prev:
			move(-1);
			break;
		case R.id.question_next:
			move(1);
			break;
		case R.id.question_sheet:
			Intent intent = new Intent(this, QuestionSelectActNew.class);
			intent.putExtra("studyMode", studyMode);
			// Elapsed time in whole seconds by integer division, so 59999 ms reports 59.
			intent.putExtra("studySecond", (System.currentTimeMillis() - startTime) / 1000);
			intent.putExtra("lastqid", index);
			startActivityForResult(intent, 1);
			break;
		case R.id.explain_note_btn:
			startActivityForResult(new Intent(this, NoteEditAct.class).putExtra("question", current())
					.putExtra("learnType", learnType), 2);
			break;
		}
	}

	/**
	 * Steps inside the composite's sub-questions first and moves to the neighbouring question only
	 * at either end. Going back lands on the previous composite's last sub-question, going forward
	 * on the first. For example, with 3 subs and sub 2, step +1 fails the first test (3 is not <
	 * 3) and moves to index+1 with sub 0.
	 */
	private void move(int step) {
		QuestionNew parent = paper.getQuestionList().get(index);
		int subs = parent.getStruct() == 2 ? parent.getSubquestionList().size() : 1;
		if (sub + step >= 0 && sub + step < subs) {
			sub += step;
		} else if (index + step >= 0 && index + step < paper.getQuestionList().size()) {
			index += step;
			QuestionNew next = paper.getQuestionList().get(index);
			sub = step > 0 || next.getStruct() != 2 ? 0 : next.getSubquestionList().size() - 1;
		} else {
			// At either end of the paper nothing changes and the screen is not redrawn.
			showMessage(step > 0 ? "已经是最后一题" : "已经是第一题");
			return;
		}
		show();
	}

	/**
	 * Option answers are the ids of the checked boxes in display order, joined by commas in the
	 * format show() parses; text answers are trimmed. An empty answer is refused before anything
	 * is stored or sent.
	 */
	private void submit() {
		QuestionNew q = current();
		String answer = "";
		if (q.getEnginemode() == 4) {
			answer = ((EditText) findViewById(R.id.question_answer_text)).getText().toString().trim();
		} else {
			LinearLayout options = (LinearLayout) findViewById(R.id.question_options);
			for (int i = 0; i < options.getChildCount(); i++) {
				if (((CheckBox) options.getChildAt(i)).isChecked()) {
					// Child i of question_options matches option id i because show() adds exactly
					// one box per id, in order.
					answer += (answer.isEmpty() ? "" : ",") + q.getOptionIds()[i];
				}
			}
		}
		if (answer.isEmpty()) {
			showMessage("请先作答");
			return;
		}
		// The answer is stored locally before the request, so show() displays it even if no reply
		// arrives.
		q.setUseranswer(answer);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(this).getSessionid());
		params.put("uid", App.getUser(this).getUid());
		params.put("paperid", paper.getPaperid());
		params.put("qid", q.getQid());
		params.put("courseid", String.valueOf(App.getInstance().currentCourse.getCourseId()));
		params.put("wastetime", String.valueOf((System.currentTimeMillis() - shownAt) / 1000));
		params.put("useranswer", answer);
		// Text questions send isright 1 from the client; option questions leave it empty.
		params.put("isright", q.getEnginemode() == 4 ? "1" : "");
		params.put("type", learnType);
		params.put("unitid", LearnTypeUtils.getUnitId(learnType, App.getInstance().currentUnit));
		// lastqid is the parent question's index, never the sub-question's.
		params.put("lastqid", String.valueOf(index));
		params.put("totalwastetime", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
		// Added before the request so that the tag computed below equals this question's index in
		// saving.
		saving.add(q);
		request("http://api.exam-app.example/App/saveanswerinfo.ashx", params, 100 + saving.size() - 1);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		// Only tags from submit() are handled. A reply without isright yields 0, which keeps the
		// explanation hidden in practice mode.
		if (tag >= 100) {
			saving.get(tag - 100).setIsright(json.optInt("isright"));
			saving.get(tag - 100).setScore(json.optDouble("score", 0));
			show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the answer sheet, which returns the position to jump to; request 2 is the
		// note editor, whose text is stored on the current question.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			index = data.getIntExtra("question_index", 0);
			sub = data.getIntExtra("subquestion_index", 0);
			show();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			current().setNotecontent(data.getStringExtra("content"));
			show();
		}
	}
}
