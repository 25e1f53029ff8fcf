/*
 * Signing screen for the course agreements of one order. readIntent parses the "jsonObject" extra
 * into the order and its "courselist" array and sizes the checkbox arrays to match; initViews then
 * fills the contact fields from the order and builds a checkbox row per course, a select-all box
 * and the submit button. Tapping a course name downloads that course's agreement HTML, fills its
 * placeholders from the current form and the course, and shows it in ViewAgreementAct. Submit
 * checks the form and posts it with the order guid or a supplement id; the reply sets RESULT_OK
 * and, after a dialog, either closes this screen or restarts MainAct and closes every tracked
 * activity.
 */
package cn.selvenor.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.ViewAgreementAct;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TextEditAct;
import cn.selvenor.view.ConfirmDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;
import util.DateUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignAgreementAct extends BaseActivity implements
		View.OnClickListener {
	// 协议参数
	private JSONObject orderJson;
	/**
	 * Contact values copied from the form by submit() and by the agreement reply; they stay empty
	 * until then.
	 */
	private String linkman = "";
	private String idCard = "";
	private String mobile = "";
	private String address = "";
	private String zip = "";
	private String email = "";

	/**
	 * Taken from the tapped course row and used to fill agreement placeholders; model is also sent
	 * as the coursetype parameter.
	 */
	private String model = "";
	private String courseName = "";
	private String price = "";
	private String studyTime = "";
	private String project = "";

	private JSONArray courseList;
	/**
	 * Set by the row loop to each course as it is parsed, so after the loop it holds the last
	 * course that parsed.
	 */
	private JSONObject currentCourse;

	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText zipEdit;
	private EditText emailEdit;
	private TextView addressText;
	private View addressLayout;
	private EditText idCardEdit;
	/**
	 * Index-aligned with courseList and filled by addAgreementRows.
	 */
	private CheckBox[] agreementBoxes;
	private TextView[] agreementLabels;
	/**
	 * Kept equal to "every row box is checked"; the submit button works only while it is checked.
	 */
	private CheckBox selectAllBox;
	private Button submitButton;
	private ViewGroup listContainer;
	/**
	 * From the "isSingleBuy" extra; true makes success just finish, false sends the user back to
	 * MainAct.
	 */
	private boolean singleBuy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);

		readIntent(getIntent());
		initViews();
	}

	private void readIntent(Intent intent) {
		singleBuy = intent.getBooleanExtra("isSingleBuy", false);
		String jsonData = intent.getStringExtra("jsonObject");
		try {
			orderJson = new JSONObject(jsonData);
			// courselist is read as a string and parsed again, so the order may carry it as a
			// nested array or as a JSON string.
			courseList = new JSONArray(orderJson.optString("courselist"));
			// 初始化协议数组
			agreementBoxes = new CheckBox[courseList.length()];
			agreementLabels = new TextView[courseList.length()];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_sign_agreement);

		// 初始化界面View
		nameEdit = (EditText) findViewById(R.id.txt_name);
		mobileEdit = (EditText) findViewById(R.id.txt_mobile);
		// The mobile field starts not focusable; it becomes touch-focusable below only when the
		// order has no mobile.
		mobileEdit.setFocusable(false);
		mobileEdit.setFocusableInTouchMode(false);
		emailEdit = (EditText) findViewById(R.id.txt_emails);
		zipEdit = (EditText) findViewById(R.id.txt_zip);
		addressText = (TextView) findViewById(R.id.lbl_address);
		addressText.setText(orderJson.optString("address"));
		addressLayout = findViewById(R.id.lyt_address);
		idCardEdit = (EditText) findViewById(R.id.txt_idcard);
		// 添加协议
		addAgreementRows(courseList);

		String linkman = orderJson.optString("linkman");
		// Fields that arrive filled are disabled; for the ID card this also skips the 18-character
		// check in submit().
		if (!TextUtils.isEmpty(linkman)) {
			nameEdit.setEnabled(false);
		}
		nameEdit.setText(linkman);
		String mobile = orderJson.optString("mobile");
		if (!TextUtils.isEmpty(mobile))
			mobileEdit.setEnabled(false);
		else
			mobileEdit.setFocusableInTouchMode(true);

		mobileEdit.setText(mobile);
		zipEdit.setText(orderJson.optString("zip"));
		String email = orderJson.optString("email");

		emailEdit.setText(email);

		addressLayout.setOnClickListener(this);
		String idcard = orderJson.optString("idcard");
		if (!TextUtils.isEmpty(idcard))
			idCardEdit.setEnabled(false);
		idCardEdit.setText(idcard);

		// 协议页面点击提交事件
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking all rows checks selectAllBox, so this amounts to requiring every
				// agreement to be ticked.
				if (selectAllBox.isChecked())
					submit();
				else
					showMessage("为了保障您的权益，请完成协议签署");
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the address row uses this listener; request code 0 is what onActivityResult checks
		// for.
		switch (id) {
		case R.id.lyt_address:
			Intent intent = new Intent(context, TextEditAct.class);
			intent.putExtra("title", "编辑地址");
			intent.putExtra("content", addressText.getText().toString());
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Reads the form into the fields, then checks name, mobile format and, only while the ID field
	 * is editable, an 18-character ID; for example "12345" has length 5 and is rejected.
	 */
	private void submit() {
		linkman = nameEdit.getText().toString();
		idCard = idCardEdit.getText().toString();
		mobile = mobileEdit.getText().toString();
		address = addressText.getText().toString();
		zip = zipEdit.getText().toString();
		email = emailEdit.getText().toString();

		if (TextUtils.isEmpty(linkman)) {
			showMessage("请输入姓名");
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			showMessage("请输入手机号");
			return;
		}
		if (!DateUtils.isMobile(mobile)) {
			showMessage("手机号不符合规则");
			return;
		}
		if (idCardEdit.isEnabled()) {
			if (TextUtils.isEmpty(idCard) || idCard.length() != 18) {
				showMessage("请输入正确的身份证号");
				return;
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("linkman", linkman);
		params.put("idcard", idCard);
		params.put("mobile", mobile);
		params.put("address", address);
		params.put("email", email);
		params.put("zip", zip);
		String url = "https://api2.example/Api/signxieyi.ashx";
		// orderguid wins if both keys exist; supplementid switches to the supplement endpoint, and
		// with neither key the form goes to the sign endpoint with no id.
		if (orderJson.has("orderguid")) {
			params.put("orderguid", orderJson.optString("orderguid"));
		} else if (orderJson.has("supplementid")) {
			params.put("supplementid", orderJson.optString("supplementid"));
			url = "https://localapi2.example/Api/supplement_v2.ashx";
		}

		request(url, params);
	}

	@Override
	protected void onResponse(JSONObject obj, int code) {
		// submit() is the only caller of request() here, so this handles its reply.
		super.onResponse(obj, code);
		// The result is set before the dialog, so it is in place however the screen closes.
		setResult(RESULT_OK);
		showMessageDialog("协议签署成功", new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(int which, View v) {
				if (singleBuy) {
					finish();
				} else {
					// Starts MainAct first, then finishes this screen and every activity tracked
					// by App.
					Intent i = new Intent(SignAgreementAct.this.context,
							MainAct.class);
					SignAgreementAct.this.startActivity(i);
					SignAgreementAct.this.finish();
					App.finishAllActivities();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the address row; an empty returned text keeps the old address.
		if (requestCode == 0 && RESULT_OK == resultCode
				&& data != null) {
			String address = data.getStringExtra("content");
			if (!TextUtils.isEmpty(address))
				addressText.setText(address);
		}
	}

	// 添加协议同意
	private void addAgreementRows(final JSONArray agreementList) {
		// Each row is a horizontal LinearLayout with the child layout inflated into it, added to
		// list_Lin in courseList order.
		listContainer = (ViewGroup) findViewById(R.id.list_Lin);

		for (int i = 0; i < agreementList.length(); i++) {
			String sId = "";
			String sName = "";
			try {
				currentCourse = agreementList.getJSONObject(i);
				// On a JSON error sId and sName stay empty and the row is still shown.
				sId = currentCourse.getString("courseid");
				sName = currentCourse.getString("coursename");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Captured per row so each click uses its own course; the field moves on as the loop
			// continues.
			final JSONObject rowCourse = currentCourse;

			LinearLayout linPar = new LinearLayout(this);
			LinearLayout.LayoutParams parp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linPar.setOrientation(LinearLayout.HORIZONTAL);
			parp.gravity = Gravity.CENTER_HORIZONTAL;
			// Only the first row gets a top margin, of 10.
			if (i == 0)
				parp.setMargins(13, 10, 10, 0);
			else
				parp.setMargins(13, 0, 10, 0);

			View.inflate(this, R.layout.activity_sign_agreement_child, linPar);
			// 设置选中效果
			CheckBox checkBox = (CheckBox) linPar
					.findViewById(R.id.checkBox_agreement);
			// Every row starts checked, matching the starting state of selectAllBox.
			checkBox.setChecked(true);

			agreementBoxes[i] = checkBox;
			agreementBoxes[i]
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking a row checks select-all again only once all rows are
							// checked; unchecking any row clears it.
							if (isChecked) {
								if (allAgreementsChecked())
									selectAllBox.setChecked(true);
							} else
								selectAllBox.setChecked(false);

						}
					});

			// 设置协议的Id和名称
			TextView textView = (TextView) linPar
					.findViewById(R.id.lbl_agreement);
			// 绑定协议id
			textView.setTag(sId);
			textView.setText(sName + "保过协议");
			// 点击协议名称
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rowCourse is null only if the first row failed to parse; then the last
					// parsed course is used instead.
					JSONObject course = rowCourse != null ? rowCourse : currentCourse;
					// These fields are read later by the agreement reply, so a second tap before
					// the reply arrives overwrites them.
					model = course.optString("banxing");// 课程板行
					courseName = course.optString("coursename");// 课程标题
					price = course.optString("price");// 价格
					studyTime = course.optString("studytime");// 学习时间
					project = course.optString("project");// 主办方
					loadAgreement(v.getTag().toString());
				}
			});
			agreementLabels[i] = textView;

			listContainer.addView(linPar, parp);
		}
		// 全选 (not added to the list, it only tracks the row boxes)
		LinearLayout linPar = new LinearLayout(this);
		LinearLayout.LayoutParams parp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linPar.setOrientation(LinearLayout.HORIZONTAL);
		parp.gravity = Gravity.CENTER_HORIZONTAL;
		parp.setMargins(13, 0, 10, 5);

		View.inflate(this, R.layout.activity_sign_agreement_child, linPar);

		// Its handler is a click listener, so it runs only on user taps; setChecked calls from the
		// row listeners do not trigger it, so the two never loop.
		selectAllBox = (CheckBox) linPar.findViewById(R.id.checkBox_agreement);
		selectAllBox.setText("");
		selectAllBox.setChecked(true);
		selectAllBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each setChecked fires that row's listener, which keeps selectAllBox matching the
				// rows.
				for (int i = 0; i < agreementBoxes.length; i++) {
					if (selectAllBox.isChecked()) {
						agreementBoxes[i].setChecked(true);
					} else
						agreementBoxes[i].setChecked(false);
				}
			}
		});
		TextView textView = (TextView) linPar.findViewById(R.id.lbl_agreement);
		textView.setVisibility(View.INVISIBLE);
		textView.setText("   全选");

		// Built in code and appended after all rows, so it sits at the bottom of list_Lin.
		submitButton = new Button(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		buttonParams.gravity = Gravity.CENTER;
		buttonParams.setMargins(20, 30, 20, 50);
		submitButton.setLayoutParams(buttonParams);

		submitButton.setText("提交");
		submitButton.setBackgroundColor(Color.parseColor("#0081ee"));
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTextSize(16);

		listContainer.addView(submitButton);
	}

	private boolean allAgreementsChecked() {
		// Returns true when there are no courses, because the loop never runs.
		for (CheckBox cb : agreementBoxes) {
			if (!cb.isChecked())
				return false;
		}
		return true;
	}

	/**
	 * Fetches the agreement as HTML for one course; errcode 0 with a non-empty agreement opens the
	 * viewer, and any other errcode shows errmsg.
	 */
	private void loadAgreement(final String courseId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("courseid", courseId);
		params.put("coursetype", model);
		params.put("datatype", "html");

		ApiRequest.request("http://api2.example/Api/getagreement.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.optInt("errcode");
					String msg = obj.optString("errmsg");
					if (code == 0) {
						String agreement = obj.optString("agreement");
						if (!TextUtils.isEmpty(agreement)) {
							// 获取用户输入信息
							linkman = nameEdit.getText().toString();
							idCard = idCardEdit.getText().toString();
							mobile = mobileEdit.getText().toString();
							address = addressText.getText().toString();
							zip = zipEdit.getText().toString();
							email = emailEdit.getText().toString();

							// Each placeholder is replaced on its own; none of them contains
							// another, so their order does not change the result.
							agreement = DateUtils.replace(agreement, "{IDCard}",
									idCard);
							agreement = DateUtils.replace(agreement, "{Tel}", mobile);
							agreement = DateUtils.replace(agreement, "{Address}",
									address);
							agreement = DateUtils.replace(agreement, "{Zip}", zip);
							agreement = DateUtils.replace(agreement, "{Email}", email);
							agreement = DateUtils.replace(agreement, "{CourseTime}",
									studyTime);
							agreement = DateUtils.replace(agreement, "{Organizers}",
									project);
							agreement = DateUtils.replace(agreement, "{CourseTitle}",
									courseName);
							agreement = DateUtils
									.replace(agreement, "{Model}", model);
							// {AddTime} gets the time at the moment of viewing, not the signing
							// time.
							agreement = DateUtils.replace(agreement, "{AddTime}",
									DateUtils.formatNow("yyyy-MM-dd:HH:mm:ss"));
							agreement = DateUtils.replace(agreement, "{Price}",
									price);
							agreement = DateUtils.replace(agreement, "{LinkMan}",
									linkman);
							Intent intent = new Intent(SignAgreementAct.this.context,
									ViewAgreementAct.class);
							intent.putExtra("agreement", agreement);
							startActivity(intent);
						}
					} else {
						showMessage(msg);
					}
					dismissLoading();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				error.printStackTrace();
			}
		});
	}
}
