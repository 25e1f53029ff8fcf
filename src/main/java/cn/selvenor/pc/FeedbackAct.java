/*
 * Feedback screen built on the note editing layout with the photo buttons hidden. Confirm trims
 * the text, rejects it if empty, and posts it with the user's session id and uid. The screen shows
 * a success message and closes once the response arrives.
 */
package cn.selvenor.pc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;

/** 意见反馈：一段文字，空的不提交，提交到服务器 */
public class FeedbackAct extends BaseActivity implements View.OnClickListener {
	private EditText contentInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_note_edit);
		((TextView) findViewById(R.id.title_bar_name)).setText("意见反馈");
		findViewById(R.id.btn_take_photo).setVisibility(View.GONE);
		findViewById(R.id.btn_select_photo).setVisibility(View.GONE);
		// Both title bar buttons go to onClick, which tells them apart by id.
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
		contentInput = (EditText) findViewById(R.id.edit_text);
	}

	@Override
	public void onClick(View v) {
		// The menu button goes back; any other registered view, that is the OK button, submits.
		if (v.getId() == R.id.title_bar_menu_btn) {
			onBackPressed();
			return;
		}
		String content = contentInput.getText().toString().trim();
		// Blank or whitespace-only input is stopped here, before any request is made.
		if (TextUtils.isEmpty(content)) {
			showMessage("请输入反馈内容");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("content", content);
		request("https://api.quizapp.example/App/feedback.ashx", params, 0);
	}

	/**
	 * Any response that reaches this method is treated as success; the tag is not checked because
	 * only one request is made.
	 */
	@Override
	protected void onResponse(JSONObject json, int tag) {
		showMessage("提交成功");
		finish();
	}
}
