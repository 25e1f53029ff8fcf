/*
 * Adds a submit button to the restudy detail screen. The button posts the session, user and course
 * id. On the response it shows a pending-review message and finishes with RESULT_OK so the caller
 * can refresh.
 */
package cn.selvenor.pc;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import org.json.JSONObject;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;

/** 重学申请：显示课程与申请状态，提交申请后返回 RESULT_OK */
public class SubmitRestudyInfo extends SubmitRestudyContent {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only this subclass makes the submit button visible and gives it a listener; the parent
		// screen never touches it.
		View submit = findViewById(R.id.restudy_submit);
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sessionid", App.getUser(context).getSessionid());
				params.put("uid", App.getUser(context).getUid());
				// The course id is read from the same "course" extra that the parent displays.
				params.put("courseid", String.valueOf(((Course) getIntent().getSerializableExtra("course")).getCourseId()));
				request("http://api2.bkw.cn/Api/submitrestudy.ashx", params, 0);
			}
		});
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		// The JSON body is not inspected; reaching this callback is taken as a submitted
		// application.
		showMessage("申请已提交，请等待审核");
		setResult(RESULT_OK);
		finish();
	}

	@Override
	String title() {
		return "重学申请";
	}
}
