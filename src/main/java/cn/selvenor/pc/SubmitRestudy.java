/*
 * Shows one course's study details, its training-agreement state and the state of its restudy
 * application, and routes the user to the matching next page. initViews reads the course and a
 * list of restudy records from the intent, fills the text views, picks the record whose course id
 * matches, and derives the hasRestudy, isPassed and isReviewing flags from that record's state
 * text. Clicks then branch on those flags: the agreement link either checks supplementary data
 * before opening the signing page or loads the already signed agreement, and the submit button
 * opens the application form only when no application is passed or under review. A RESULT_OK
 * returned from the form closes this screen.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.ViewAgreementAct;
import cn.selvenor.course.SignAgreementAct;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.RestudyCourse;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ToastUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 递交重学
 */
public class SubmitRestudy extends BaseActivity implements View.OnClickListener {
	/**
	 * restudyCourse stays null when no record in restudyCourses matches this course, and that null
	 * is still passed on to the detail and form pages.
	 */
	private Course course;
	private ArrayList<RestudyCourse> restudyCourses;
	private RestudyCourse restudyCourse;
	private TextView courseNameText, courseStateText, endTimeText, productNameText, studyTimeText, remainderTimeText,
			agreementText, contentText, submitStateText, submitStateContentText;
	private Button submitButton;
	/**
	 * isPassed and isReviewing are only set while hasRestudy is true; the submit button reads
	 * them.
	 */
	private boolean hasRestudy = false, isReviewing = false, isPassed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_restudy);
		initViews();
	}

	private void initViews() {
		// Both extras must be present as Serializable values; a missing course makes the setText
		// calls below throw a NullPointerException.
		course = (Course) getIntent().getSerializableExtra("course");
		restudyCourses = (ArrayList<RestudyCourse>) getIntent().getSerializableExtra("restudycourse");

		courseNameText = (TextView) findViewById(R.id.act_submit_restudy_coursename);
		courseStateText = (TextView) findViewById(R.id.act_submit_restudy_coursestate);
		endTimeText = (TextView) findViewById(R.id.act_submit_restudy_endtime);
		productNameText = (TextView) findViewById(R.id.act_submit_restudy_productname);
		studyTimeText = (TextView) findViewById(R.id.act_submit_restudy_studytime);
		remainderTimeText = (TextView) findViewById(R.id.act_submit_restudy_remaindertime);
		agreementText = (TextView) findViewById(R.id.act_submit_restudy_agreement);
		contentText = (TextView) findViewById(R.id.act_submit_restudy_content);
		contentText.setOnClickListener(this);
		submitStateText = (TextView) findViewById(R.id.act_submit_restudy_submitstate);
		submitStateContentText = (TextView) findViewById(R.id.act_submit_restudy_submitstate_content);
		submitStateContentText.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.act_submit_restudy_btn);
		submitButton.setOnClickListener(this);

		courseNameText.setText(course.getCourseName());
		courseStateText.setText(course.getCurState());
		endTimeText.setText(course.getEndTime());
		productNameText.setText(course.getCourseType());
		studyTimeText.setText(formatDuration(course.getStudyTime()));
		remainderTimeText.setText(formatDuration(course.getRemainderTime()));
		// An empty agreement id means no agreement has been signed, which also switches the link
		// text and the click action.
		agreementText.setText("培训协议：" + (TextUtils.isEmpty(course.getAgreementId()) ? "未签署" : "已签署"));
		contentText.setText(TextUtils.isEmpty(course.getAgreementId()) ? "签署协议" : "查看详情");

		if (restudyCourses != null && restudyCourses.size() != 0) {
			for (int i = 0; i < restudyCourses.size(); i++) {
				// Record course ids are strings, so a non-numeric one throws
				// NumberFormatException; the first matching record wins.
				if (course.getCourseId() == Integer.parseInt(restudyCourses.get(i).getCourseid())) {
					restudyCourse = restudyCourses.get(i);
					hasRestudy = true;
					break;
				}
			}
		}

		if (hasRestudy) {
			if (!TextUtils.isEmpty(restudyCourse.getCurstate())) {
				submitStateText.setText("申请状态：" + restudyCourse.getCurstate());
				if (TextUtils.equals("已通过", restudyCourse.getCurstate())) {
					isPassed = true;
				} else {
					// Any non-empty state other than passed or rejected counts as under review,
					// while a rejected application leaves both flags false so the user can apply
					// again.
					if (!TextUtils.equals("拒绝", restudyCourse.getCurstate())) {
						isReviewing = true;
					}
				}
			} else {
				// A matched record with an empty state is treated as no application, but the
				// status text and details link keep their layout defaults.
				hasRestudy = false;
			}
		} else {
			submitStateText.setText("申请状态：未申请重学");
			submitStateContentText.setVisibility(View.GONE);
		}
	}

	/*
	 * 将秒数格式化为时长文字
	 */
	private String formatDuration(String duration) {
		// Zero and negative values keep this default of "0秒", and a non-numeric string throws
		// NumberFormatException from parseInt.
		String formatDuration = "0秒";

		// 空值显示为 0 秒，非正数保持默认值
		if (duration == null || "".equals(duration)) {
			formatDuration = "0秒";
		} else if (Integer.parseInt(duration) > 0 && Integer.parseInt(duration) < 60) {
			formatDuration = String.format("%s秒", duration);
		} else if (Integer.parseInt(duration) >= 60 && Integer.parseInt(duration) < 3600) {
			// For example 125 gives 2 minutes and 5 seconds, and 120 drops the seconds to give
			// "2分".
			int minute = Integer.parseInt(duration) / 60;
			int second = Integer.parseInt(duration) % 60;
			if (second == 0) {
				formatDuration = String.format("%s分", minute);
			} else {
				formatDuration = String.format("%s分%s秒", minute, second);
			}
		} else if (Integer.parseInt(duration) >= 3600) {
			// Hours, the minutes left within the hour, and seconds: 3725 gives 1, 2 and 5, and
			// 3605 gives 1, 0 and 5, so minutes are left out.
			int hour = Integer.parseInt(duration) / 3600;
			int minute = Integer.parseInt(duration) % 3600 / 60;
			int second = Integer.parseInt(duration) % 60;
			// Zero parts are left out, so 7200 gives only "2小时".
			if (minute != 0 && second == 0) {
				formatDuration = String.format("%s小时%s分", hour, minute);
			} else if (minute == 0 && second != 0) {
				formatDuration = String.format("%s小时%s秒", hour, second);
			} else if (minute == 0 && second == 0) {
				formatDuration = String.format("%s小时", hour);
			} else {
				formatDuration = String.format("%s小时%s分%s秒", hour, minute, second);
			}

		}
		return formatDuration;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_submit_restudy_content:// 签署协议
			// The toast appears before the request starts, whichever branch follows.
			ToastUtil.makeText(SubmitRestudy.this, "正在获取，请稍侯", Toast.LENGTH_SHORT).show();
			if (TextUtils.isEmpty(course.getAgreementId())) {
				checkSupplementAndShowAgreement();
			} else {
				loadMyAgreement(String.valueOf(course.getCourseId()));
			}
			break;
		case R.id.act_submit_restudy_submitstate_content:// 查看详情
			startActivity(new Intent(SubmitRestudy.this, SubmitRestudyContent.class).putExtra("course", course)
					.putExtra("restudycourse", restudyCourse));
			break;
		case R.id.act_submit_restudy_btn:// 提交重学
			// A passed application takes priority over one under review; only when neither flag is
			// set does the form open, with request code 0.
			if (isPassed) {
				showDialog("温馨提示", "您的申请已通过，请勿重复提交", "确定", null);
			} else {
				if (isReviewing) {
					showDialog("温馨提示", "您的申请正在审核，请耐心等待！", "确定", null);
				} else {
					startActivityForResult(
							new Intent(SubmitRestudy.this, SubmitRestudyInfo.class).putExtra("course", course).putExtra("restudycourse", restudyCourse),
							0);
				}

			}
			break;
		}
	}

	/*-----查看辅导协议的方法----*/

	// 检查补充资料，成功后进入签署协议页面
	private void checkSupplementAndShowAgreement() {
		// The course type is sent along with the ids, so the course must have one.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("sessionid", App.getUser(SubmitRestudy.this).getSessionid());
		args.put("uid", App.getUser(SubmitRestudy.this).getUid());
		args.put("courseid", String.valueOf(course.getCourseId()));
		args.put("coursetype", course.getCourseType());

		ApiRequest.request("https://api2.bkw.cn/Api/checksupplement_v2.ashx", args, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				parseSupplement((String) response);
			}

			public void parseSupplement(String response) {
				try {
					// This reply is URL-decoded as UTF-8 as a whole before JSON parsing, unlike
					// the signed-agreement reply below.
					JSONObject json = new JSONObject(URLDecoder.decode(response, "utf-8"));
					int errcode = json.optInt("errcode");
					// optInt gives 0 when errcode is missing, so a reply without the key also
					// opens the signing page.
					if (errcode == 0) {

						Intent intent = new Intent(SubmitRestudy.this, SignAgreementAct.class);
						// The whole decoded JSON goes to the signing page as a string, together
						// with the flag for a single purchase.
						intent.putExtra("jsonObject", json.toString());
						intent.putExtra("isSingleBuy", true);
						startActivity(intent);

					} else {
						showMessage(json.optString("errmsg"));
					}

				} catch (Exception e) {
					// A parse or decoding failure is only printed; the user sees no message.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors go through the shared handler in BaseActivity rather than a
				// message on this page.
				handleNetworkError();
				error.printStackTrace();
			}
		});
	}

	// 加载已签订的辅导协议
	private void loadMyAgreement(String courseId) {
		// Looks the agreement up by the course's agreement id; the courseId argument is not added
		// to the request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("agreementid", course.getAgreementId());
		ApiRequest.request("http://localapi2.bkw.cn/Api/myagreement.ashx", params, new Response.Listener<Object>() {

			@Override
			public void onResponse(Object response) {
				parseAgreement((String) response);
			}

			public void parseAgreement(String response) {
				try {
					// Only the content field is URL-decoded here, after the JSON itself has been
					// parsed as it arrived.
					JSONObject json = new JSONObject(response);
					int errcode = json.optInt("errcode");
					String errmsg = json.optString("errmsg");
					if (errcode == 0) {
						String agreement = json.optString("content");
						agreement = URLDecoder.decode(agreement, "utf-8");
						// An empty decoded agreement opens nothing and shows no message.
						if (!TextUtils.isEmpty(agreement)) {
							Intent intent = new Intent(SubmitRestudy.this.context, ViewAgreementAct.class);
							intent.putExtra("agreement", agreement);
							startActivity(intent);
						}
					} else {
						showMessage(errmsg);
					}
					// Loading is dismissed on both errcode branches, but an exception above skips
					// this call.
					dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				handleNetworkError();
				error.printStackTrace();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; a successful form result closes this page as well.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
