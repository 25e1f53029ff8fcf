/*
 * Lets the user change the exam date for the course held as the app's current course. On creation
 * it requests the exam date list, fills a choice list from their start times, and keeps the time
 * row locked until the first sign-in choice is applied. One ChoiceDialog serves both rows, and the
 * mode field (1 for sign-in, 2 for exam time) decides which index a tapped item updates and which
 * row applySelection writes back. Submitting posts the chosen date's kaoqi; a reply carrying a
 * token opens ValidateCodeAct, and when that returns RESULT_OK this screen passes the result on
 * and finishes.
 */
package cn.selvenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.ExamDate;
import cn.selvenor.view.ConfirmDialog;
import common.ChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeTimeAct extends BaseActivity implements View.OnClickListener{

	private ChoiceDialog choiceDialog;
	private TextView examTextView,tagTextView, choiceTextView, timeTextView,
			promptTextView;
	private Button sureButton;
	private Course course;

	private String[] signInChoices, examTimeChoices;
	private List<ExamDate> examDates;
	/**
	 * An index of -1 means nothing has been picked in that list yet.
	 */
	private int signInIndex = -1, examTimeIndex = -1, mode = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_time);

		App.addActivity(this);

		course = App.getInstance().currentCourse;

		choiceDialog = new ChoiceDialog(this);

		initViews();
		// Runs after initViews because the list reply writes into timeTextView.
		loadExamTimes();
	}

	private void initViews() {
		TitleHomeFragment titleFragment = (TitleHomeFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_title_act_change_time);
		if (titleFragment != null)
			titleFragment.setTitle("修改考试时间");
	
		examTextView =(TextView) findViewById(R.id.tvExam_act_change_time);
		tagTextView = (TextView) findViewById(R.id.tvTag_act_change_time);
		tagTextView.setSelected(true);
		choiceTextView = (TextView) findViewById(R.id.tvChoice_act_change_time);
		
		timeTextView = (TextView) findViewById(R.id.tvTime_act_change_time);
		promptTextView = (TextView) findViewById(R.id.tvPrompt_act_change_time);
		sureButton = (Button) findViewById(R.id.btnSure_act_change_time);
		sureButton.setOnClickListener(this);
		
		findViewById(R.id.layoutSignIn_act_change_time)
				.setOnClickListener(this);
		
		// The time row starts locked with no prompt shown; tapping it only reveals the prompt
		// until sign-in choice 0 is applied.
		setTimeViewsEnabled(false);
	}

	/**
	 * Returns a new map each call, so submitExamTime can add kaoqi without affecting later
	 * requests.
	 */
	private HashMap<String, String> buildBaseParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("courseid", String.valueOf(course.getCourseId()));
		return params;
	}

	/**
	 * 获取考试时间
	 */
	private void loadExamTimes() {
		showLoading(false);
		// Tag 1 routes the reply to the list branch of onResponse.
		request("https://api.service.example/App/getkqlist.ashx", buildBaseParams(), 1);
	}

	/**
	 * 提交修改后的考试时间
	 */
	private void submitExamTime() {
		showLoading(false);
		HashMap<String, String> params = buildBaseParams();
		// examDates and examTimeChoices are filled in the same loop, so one index selects matching
		// entries in both.
		params.put("kaoqi", examDates.get(examTimeIndex).getKaoqi());
		request("https://api2.service.example/Api/changekq/changekaoqi.ashx", params, 2);
	}

	/**
	 * 还原修改考试时间的UI布局
	 */
	private void resetTimeLayout() {
		promptTextView.setVisibility(View.INVISIBLE);
		// Replaces the prompt-only listener set by setTimeViewsEnabled, so taps now reach onClick
		// and open the time dialog.
		findViewById(R.id.layoutTime_act_change_time).setOnClickListener(this);
		choiceTextView.setEnabled(true);
		timeTextView.setEnabled(true);
	}

	/**
	 * 禁用考试时间的UI布局
	 * 
	 * @param needShowPrompt
	 *            true:显示提示文字 ， false:不改变提示文字
	 */
	private void setTimeViewsEnabled(boolean needShowPrompt) {
		if (needShowPrompt)
			promptTextView.setVisibility(View.VISIBLE);
		findViewById(R.id.layoutTime_act_change_time).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promptTextView.setVisibility(View.VISIBLE);
					}
				});
		choiceTextView.setEnabled(false);
		timeTextView.setEnabled(false);
		timeTextView.setSelected(false);
	}

	private void showChoiceDialog(String title, String[] items) {
		// Preselects the position already picked in the list for the current mode, or -1 for none.
		int choice = -1;
		if (signInIndex != -1 && mode == 1)
			choice = signInIndex;
		else if (examTimeIndex != -1 && mode == 2)
			choice = examTimeIndex;
		choiceDialog.show(title, items, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only records the index; the UI changes when the dialog's close button
				// reaches onClick, since this activity is passed as its click listener.
				if (mode == 1)
					signInIndex = position;
				else if (mode == 2)
					examTimeIndex = position;
			}
		}, this, choice);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutSignIn_act_change_time:// 点击修改是否在官网报名的布局
			if (mode != 1)
				mode = 1;
			if (signInChoices == null)
				signInChoices = getResources().getStringArray(
						R.array.sign_in_choice);
			showChoiceDialog("是否在官网报名", signInChoices);
			break;
		case R.id.layoutTime_act_change_time:// 点击修改考试时间的布局
			if (mode != 2)
				mode = 2;
			// examTimeChoices stays null until the list reply has arrived.
			showChoiceDialog("考试时间", examTimeChoices);
			break;
		case R.id.btnClose_layout_dialog_choice:// 点击选择框的确定按钮
			applySelection();
			break;
		case R.id.btnSure_act_change_time:// 点击底部确定按钮
			// Submitting needs sign-in choice 0 and a picked exam time; any other sign-in value,
			// including -1 for unpicked, shows the sign-up message.
			if (signInIndex != 0)
				showMessage("请到官网报名");
			else if (examTimeIndex == -1)
				showMessage("请选择考试时间");
			else
				submitExamTime();
			break;
		}
	}

	/**
	 * 选择框的确定按钮监听响应，应用到UI
	 */
	private void applySelection() {
		if (choiceDialog != null)
			choiceDialog.dismiss();
		if (mode == 1) {
			if (signInIndex == -1)
				return;
			else if (signInIndex == 0)
				resetTimeLayout();
			else
				setTimeViewsEnabled(true);
			// For example, picking index 1 locks the time row, shows the prompt, and writes the
			// second choice's text into the tag view.
			tagTextView.setText(signInChoices[signInIndex]);
			
		} else if (mode == 2) {
			if (examTimeIndex == -1)
				return;
			timeTextView.setText(examTimeChoices[examTimeIndex]);
			timeTextView.setSelected(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request code 1 is the ValidateCodeAct started after a successful submit.
				setResult(resultCode);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		super.onResponse(json, tag);
		dismissLoading();
		// tag 1 is the exam time list and tag 2 is the submit.
		if (tag == 1) {
			if (json.has("list")) {
				examDates = new ArrayList<ExamDate>();
				JSONArray dateArray = json.optJSONArray("list");
				int len = dateArray.length();
				// An empty list shows a dialog that finishes the screen on confirm; the arrays are
				// still created, with length zero.
				if (len == 0) {
					showMessageDialog("未获取到考试时间", new ConfirmDialog.DialogClickListener() {

						@Override
						public void onClick(int position, View view) {
							finish();
						}
					});
				}
				examTimeChoices = new String[len];
				for (int i = 0; i < len; i++) {
					ExamDate date = ExamDate.parseJson(dateArray.optString(i));
					examTimeChoices[i] = date.getStarttime();
					examDates.add(date);
					// The last entry's start time is shown as default text, but examTimeIndex
					// stays -1, so the user must still pick one before submitting.
					if (i == len - 1)
						timeTextView.setText(date.getStarttime());
				}
			}
		} else if (tag == 2) {
			if (json.has("token")) {
				String token = json.optString("token");
				Intent intent = new Intent(this, ValidateCodeAct.class);
				intent.putExtra("token", token);
				startActivityForResult(intent, 1);
			}
		}
	}
}
