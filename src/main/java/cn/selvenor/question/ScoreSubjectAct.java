/*
 * Steps through App's scoreQuestions one at a time, showing the stem and the user's answer; save
 * posts the typed score for that question. The request tag is the question's index, so onResponse
 * stores the score on that question and then moves on. After the last question it finishes with
 * RESULT_OK.
 */
package cn.selvenor.question;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Question;
import cn.selvenor.main.BaseActivity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/** 主观题自评分：逐题输入得分并保存，评完返回 */
public class ScoreSubjectAct extends BaseActivity {

	private List<Question> questions;
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_score_subject);
		// The list is shared with App, so scores set here are seen by whatever filled
		// scoreQuestions.
		questions = App.getInstance().scoreQuestions;
		show();
		findViewById(R.id.score_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sessionid", App.getUser(context).getSessionid());
				params.put("uid", App.getUser(context).getUid());
				params.put("paperid", App.getInstance().testPaper.getPaperId());
				params.put("qid", questions.get(index).getqId());
				params.put("score", ((EditText) findViewById(R.id.score_edit_text)).getText().toString().trim());
				// Using the index as the tag ties the reply back to the question that was scored.
				request("http://api.exam-app.example/App/rating.ashx", params, index);
			}
		});
	}

	/**
	 * Shows the position, e.g. "2/5" for index 1 of five, and clears the score field for the next
	 * entry.
	 */
	private void show() {
		Question q = questions.get(index);
		((TextView) findViewById(R.id.score_question)).setText((index + 1) + "/" + questions.size() + " "
				+ q.getStem() + "\n我的答案：" + q.getUseranswer());
		((EditText) findViewById(R.id.score_edit_text)).setText("");
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		// Reads the field again at reply time and parses it as a double; for example, "7.5" gives
		// 7.5.
		questions.get(tag).setScore(Double.parseDouble(
				((EditText) findViewById(R.id.score_edit_text)).getText().toString().trim()));
		// Pre-increment moves the index before the comparison, so after the fifth of five it
		// equals size and the screen finishes.
		if (++index < questions.size()) {
			show();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}
}
