/*
 * Edits the note attached to one question and saves it to the server. The question extra holds
 * either a Question or a QuestionNew, chosen by its runtime type. Unit and course come from the
 * App singleton. A text watcher keeps the character counter current and limits the text to 1000
 * characters. Saving posts through BaseActivity.request with tag 0. onResponse then hands the
 * trimmed text to the handler, which shows a success dialog and returns the text as the "content"
 * result.
 */
package cn.selvenor.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.util.LearnTypeUtils;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.QuestionNew;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ConfirmDialog;

import util.CommentHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NoteEditAct extends BaseActivity implements TextWatcher, View.OnClickListener {

	private EditText contentEdit;
	private TextView countText;
	private Unit unit;
	private Course course;
	/**
	 * Calling setText inside onTextChanged fires the listener again. This flag makes that nested
	 * call return at once.
	 */
	private boolean updatingCount = false;
	/**
	 * At most one of questionNew and question is set. When questionNew is non-null, it wins
	 * everywhere.
	 */
	private QuestionNew questionNew;
	private Question question;
	private String learnType;
	private Bundle arguments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		readIntentExtras(getIntent());
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.activity_note_edit);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_select_photo).setOnClickListener(this);
		countText = (TextView) findViewById(R.id.text_text_count);
		// Starts at 0/1000. Setting an existing note below triggers onTextChanged, which updates
		// the counter.
		countText.setText(String.format(getString(R.string.limit_input), 0, 1000));
		contentEdit = (EditText) findViewById(R.id.edit_text);
		contentEdit.addTextChangedListener(this);

		if (questionNew != null) {
			if (questionNew.getNotecontent() != null && !TextUtils.isEmpty(questionNew.getNotecontent())) {
				contentEdit.setText(questionNew.getNotecontent());
			}
		} else {
			if (question != null && question.getNoteContent() != null && !TextUtils.isEmpty(question.getNoteContent())) {
				contentEdit.setText(question.getNoteContent());
			}
		}
	}

	private void readIntentExtras(Intent intent) {
		// Reads getIntent() rather than the parameter, and assumes the extras bundle is non-null.
		arguments = getIntent().getExtras();
		// The dialog only finishes the activity when tapped. This method and initViews still run
		// to the end.
		if (arguments.getSerializable("question") == null) {
			showMessageDialog("获取不到问题信息!", new ConfirmDialog.DialogClickListener() {
				@Override
				public void onClick(int which, View view) {
					NoteEditAct.this.finish();
				}
			});
		} else {
			if (arguments.getSerializable("question") instanceof Question) {
				question = (Question) arguments.getSerializable("question");
			} else {
				questionNew = (QuestionNew) arguments.getSerializable("question");
			}
		}

		unit = App.getInstance().currentUnit;
		course = App.getInstance().currentCourse;
		learnType = arguments.getString("learnType");
		// An empty learnType gets the same close-on-tap dialog. submitNote passes learnType to
		// LearnTypeUtils.getUnitId.
		if (TextUtils.isEmpty(learnType)) {
			showMessageDialog("学习类型有误!", new ConfirmDialog.DialogClickListener() {
				@Override
				public void onClick(int which, View view) {
					NoteEditAct.this.finish();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		case R.id.btn_select_photo:
		case R.id.btn_take_photo:
			break;
		case R.id.title_bar_ok_btn:
			saveNote();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (updatingCount) return;
		updatingCount = true;
		// For example, pasting 1005 characters shows 1000/1000 and cuts the text to its first
		// 1000. The setText call re-enters this method but returns early because of the flag.
		if (s.length() <= 1000) {
			countText.setText(String.format(getString(R.string.limit_input), s.length(), 1000));
		} else {
			countText.setText(String.format(getString(R.string.limit_input), 1000, 1000));
			contentEdit.setText(s.toString().substring(0, 1000));
		}
		updatingCount = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void saveNote() {
		CommentHelper.hideKeyboard(context);
		String content = contentEdit.getText().toString().trim();
		// Empty text after trimming is sent as a single space, so the content parameter is never
		// empty.
		if (TextUtils.isEmpty(content)) {
			submitNote(" ");
		} else {
			submitNote(content);
		}
	}

	private void submitNote(String content) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sessionid", App.getUser(context).getSessionid()));
		params.add(new BasicNameValuePair("uid", App.getUser(context).getUid()));
		params.add(new BasicNameValuePair("unitid", LearnTypeUtils.getUnitId(learnType, unit)));
		params.add(new BasicNameValuePair("courseid", course.getCourseId() + ""));

		if (questionNew != null) {
			params.add(new BasicNameValuePair("qid", questionNew.getQid()));
		} else {
			params.add(new BasicNameValuePair("qid", question.getqId()));
		}

		params.add(new BasicNameValuePair("content", content));
		// Tag 0. The reply arrives in onResponse below.
		request("http://api.exam-app.example/App/savenotes.ashx", params, 0);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		super.onResponse(json, tag);
		// Reads the field again instead of using the value that was sent. For example, a note sent
		// as " " comes back to the caller as "".
		this.handler.obtainMessage(0, contentEdit.getText().toString().trim()).sendToTarget();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				final String content = msg.obj.toString();
				NoteEditAct.this.showMessageDialog("保存成功", new ConfirmDialog.DialogClickListener() {
					@Override
					public void onClick(int which, View view) {

						// The caller receives RESULT_OK with the saved text only after the user
						// confirms the dialog.
						NoteEditAct.this.setResult(RESULT_OK, new Intent().putExtra("content", content));
						NoteEditAct.this.finish();
					}
				});
				break;
			case 1000:
				NoteEditAct.this.showMessage(String.valueOf(msg.obj));
			}
			super.handleMessage(msg);
		}
	};

}
