/*
 * Lets the user grade their own subjective answers one question at a time, then moves on to the
 * report. It takes the paper from App's currentPaper along with that paper's studied subjective
 * questions. index selects the question shown; showQuestion clamps it and refills every view.
 * Saving checks the typed score against the question's full mark and posts it. Only a successful
 * response writes the score into the question and advances, and after the last question the report
 * opens; the done button opens the report at any time.
 */
package cn.selvenor.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.QuestionNew;
import cn.selvenor.domain.TestPaperNew;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.pic.HtmlImageLoader;
import cn.selvenor.view.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 主观题评分界面
 */
public class ScoreSubjectActNew extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Position in questions; kept in range by showQuestion and by the previous/next checks.
	 */
	private int index = 0;
	private TestPaperNew paper;
	private List<QuestionNew> questions;
	
	private TextView curIndexView;
	private TextView scoreView;
	private EditText scoreEdit;
	private TextView difficultyView;
	private TextView solutionView;
	private TextView userAnswerView;
	private LinearLayout titleLayout;
	private LinearLayout stemLayout;
	
	private Button saveButton;
	private Button afterButton;
	private Button nextButton;
	private TextView doneButton;
	
	/**
	 * Holds the last checked score between saveScore and onResponse, which stores it on the
	 * current question.
	 */
	private double score;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initViews();
	}

	private void initData() {
		App.addActivity(this);
		paper = App.getInstance().currentPaper;
		// All navigation, display and saving index into this list.
		questions = paper.getStudyedSubjectQuestions();
	}
	
	private void initViews() {
		setContentView(R.layout.activity_score_subjectnew);
		curIndexView = (TextView) findViewById(R.id.cur_question);
		((TextView) findViewById(R.id.total_question)).setText(String.valueOf(questions
				.size()));
		
		((TextView) findViewById(R.id.unit_name)).setText(paper.getUnitname());
		
		scoreEdit = (EditText) findViewById(R.id.score_edit_text);
		scoreView = (TextView) findViewById(R.id.score);
		difficultyView = (TextView) findViewById(R.id.lbl_difficulty_solution);
		solutionView = (TextView) findViewById(R.id.lbl_solution);
		userAnswerView = (TextView) findViewById(R.id.score_user_answer);
		titleLayout = (LinearLayout) findViewById(R.id.score_lyt_title);
		stemLayout = (LinearLayout) findViewById(R.id.score_lyt_stem);

		saveButton = (Button) findViewById(R.id.score_save);
		saveButton.setOnClickListener(this);
		afterButton = (Button) findViewById(R.id.score_after);
		afterButton.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.score_next);
		nextButton.setOnClickListener(this);
		doneButton = (TextView) findViewById(R.id.bt_score_subject_done);
		doneButton.setOnClickListener(this);
		
		showQuestion();
	}
	
	/**
	 * 第一题，或下/上一题 
	 */
	private void showQuestion() {
		// Clamps index into the range 0 to size minus 1: with 3 questions, 5 becomes 2.
		if (index < 0) {
			index = 0;
		} else if (index > questions.size() - 1) {
			index = questions.size() - 1;
		}

		curIndexView.setText(String.valueOf(index + 1));

		QuestionNew q = questions.get(index);
		scoreView.setText("" + q.getFenzhi());
		
		// Only a positive saved score is filled in; a score of 0 leaves the box empty, so a zero
		// grade has to be typed again to save it again.
		if (q.getScore() > 0) {
			scoreEdit.setText("" + q.getScore());
		} else {
			scoreEdit.setText("");
		}
		
		userAnswerView.setText(q.getUserAnswerTxt());

		// An extent of "0" hides the difficulty line.
		if ("0".equals(q.getExtent())) {
			difficultyView.setVisibility(View.GONE);
		} else {
			difficultyView.setVisibility(View.VISIBLE);
			difficultyView.setText(getString(R.string.difficulty_solution1) + q.getExtent());
		}

		try {
			new HtmlImageLoader(ScoreSubjectActNew.this, solutionView, q.getExplanation(), false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		
		if (TextUtils.isEmpty(q.getTitle())) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			try {
				new HtmlImageLoader(ScoreSubjectActNew.this,
						(TextView) findViewById(R.id.score_question_title), q.getTitle(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		stemLayout = (LinearLayout) findViewById(R.id.score_lyt_stem);
		if (TextUtils.isEmpty(q.getStem())) {
			stemLayout.setVisibility(View.GONE);
		} else {
			stemLayout.setVisibility(View.VISIBLE);
			try {
				new HtmlImageLoader(ScoreSubjectActNew.this, (TextView) findViewById(
						R.id.score_question_stem), q.getStem(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存当前题的评分
	 */
	private void saveScore() {
		QuestionNew q = questions.get(index);

		// Blank or non-numeric input gets the same prompt, and no request is sent.
		if (TextUtils.isEmpty(scoreEdit.getText().toString().trim())) {
			showMessage("请输入评分");
			return;
		}
		try {
			score = Double.parseDouble(scoreEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			showMessage("请输入评分");
			return;
		}

		// Accepts any value from 0 up to the full mark fenzhi, inclusive: with a full mark of 10,
		// 10 passes but 10.5 and -1 are rejected.
		if (score > q.getFenzhi()) {
			showMessage("输入的分值过大");
			return;
		}
		if (score < 0) {
			showMessage("输入的分值不能小于0分");
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.getUser(context).getSessionid());
		map.put("uid", App.getUser(context).getUid());
		map.put("paperid", paper.getPaperid());
		map.put("qid", q.getQid());
		// Sends the trimmed text as typed, while the field score keeps the parsed value.
		map.put("score", scoreEdit.getText().toString().trim());
		request("http://api.exam-app.example/App/rating.ashx", map, 1);
	}
	
	/**
	 * 跳转到答题报告
	 */
	private void openReport() {
		Intent reportIntent = new Intent(ScoreSubjectActNew.this, ReportActNew.class);
		// The report screen reloads the paper from the server by this id, so scores saved here
		// appear in it.
		reportIntent.putExtra("reportPaperId", paper.getPaperid());
		reportIntent.putExtra("learnType", paper.getLearnType());
		startActivity(reportIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_score_subject_done:
			openReport();
			break;
		case R.id.score_save:
			saveScore();
			break;
		case R.id.score_after:
			// At either end a toast is shown and index does not move.
			if (index == 0) {
				ToastUtil.makeText(ScoreSubjectActNew.this, "已经是第一题", Toast.LENGTH_SHORT).show();
			} else {
				index--;
				showQuestion();
			}
			break;
		case R.id.score_next:
			if (index == questions.size() - 1) {
				ToastUtil.makeText(ScoreSubjectActNew.this, "已经是最后一题", Toast.LENGTH_SHORT).show();
			} else {
				index++;
				showQuestion();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLoadFailed(int requestCode) {
		if (requestCode == 1) {
			showMessage("本题得分保存失败,请重新尝试");
		}
	}

	@Override
	protected void onLoadError(int requestCode) {
		if (requestCode == 1) {
			showMessage("本题得分保存失败,请重新尝试");
		}
	}

	@Override
	protected void onResponse(JSONObject response, int requestCode) {
		if (requestCode == 1) {
			// The parsed score is stored on the question only after the server accepts it; grading
			// then moves to the next question, or the report opens after the last one.
			QuestionNew q = questions.get(index);
			q.setScore(score);
			
			// 开始评下一题
			if (index < questions.size() - 1) {
				index++;
				showQuestion();
			} else if (index == questions.size() - 1) {
				// 最后一题，跳转到报告页
				openReport();
			}
		}
	}
}
