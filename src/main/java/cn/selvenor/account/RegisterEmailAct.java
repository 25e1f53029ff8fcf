/*
 * Collects a mobile number, a password and a profession choice, checks them, and posts a
 * registration request. When a register response arrives, it opens LoginAct with the entered
 * credentials and closes every tracked activity. The mobile number may arrive from RegisterTelAct,
 * in which case the field is filled and locked. The register button runs submit, which validates
 * through checkInput before submitRegister builds the parameter list. onResponse then branches on
 * the tag that submitRegister passed to request, and the profession label is kept in step with the
 * spinner through onItemSelected.
 */
package cn.selvenor.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;

import util.CryptoUtil;
import util.IpUtil;
import util.CommonParams;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 邮箱注册页面
 */
public class RegisterEmailAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/** 发送验证码 */
	private final int sendCodeType = 1;
	/** 注册 */
	private final int registerType = 2;

	private EditText mobileInput;
	private EditText passwordInput;
	private Spinner professionSpinner;
	private TextView typeText;
	private View registerButton;


	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1000 is handled; String.valueOf turns the obj into display text, so a null
			// obj shows as "null".
			if (msg.what == 1000) {
				showMessage(String.valueOf(msg.obj));
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_by_email);
		// Registering here lets App.finishAllActivities in onResponse close this screen.
		App.addActivity(this);
		initViews();
	}


	private void initViews() {
		mobileInput = (EditText) findViewById(R.id.txt_mobile);
		// RegisterTelAct 验证过的手机号
		if (getIntent().hasExtra("mobile")) {
			mobileInput.setText(getIntent().getStringExtra("mobile"));
			mobileInput.setEnabled(false);
		}
		passwordInput = (EditText) findViewById(R.id.txt_password);
		String[] profession = getResources().getStringArray(R.array.profession);
		professionSpinner = (Spinner) findViewById(R.id.spinner_type);
		// Rows come from the profession string array, each drawn with item_simple_spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.item_simple_spinner, profession);
		professionSpinner.setAdapter(adapter);
		// A Spinner also reports its initial selection, so typeText shows the first profession
		// without any user action.
		professionSpinner.setOnItemSelectedListener(this);
		typeText = (TextView) findViewById(R.id.txt_type);
		registerButton = findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);

		// Tapping the whole type row opens the spinner dropdown through performClick.
		findViewById(R.id.lyt_type).setOnClickListener(this);
		findViewById(R.id.bkw_login_back).setOnClickListener(this);
		findViewById(R.id.activity_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_login:
				Intent intent = new Intent(this, LoginAct.class);
				startActivity(intent);
				break;
			case R.id.bkw_login_back:
				onBackPressed();
				break;
			case R.id.btn_register:
				submit();
				break;
		case R.id.lyt_type:
			professionSpinner.performClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The label shows the adapter item at the chosen position, which is the same value submit
		// later reads through getSelectedItem.
		typeText.setText(String.valueOf(parent.getAdapter().getItem(position)));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/** 提交注册 */
	private void submit() {
		// Loading is shown before validation, so in this method only the invalid branch dismisses
		// it.
		showLoading(false);
		String mobile = mobileInput.getText().toString();
		// The account name is the mobile number itself, so user and mobile always carry the same
		// string.
		String user = mobile;
		String task = professionSpinner.getSelectedItem().toString();
		String password = passwordInput.getText().toString();

		boolean isPass = checkInput(mobile, user, password);
		if (isPass) {
            try {
                submitRegister(mobile, user, task, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
			dismissLoading();
		}
	}

	/** 检查输入是否正确 */
	private boolean checkInput(String mobile, String user, String password) {
		// Checks run in a fixed order and stop at the first failure, so only one message appears:
		// empty mobile, mobile rejected by DateUtils.isMobile, empty password, then a password
		// shorter than 6 characters; for example "abc12" has length 5 and gets the length message.
		if (TextUtils.isEmpty(mobile)) {
			showMessage("请输入手机号");
			return false;
		} else if (!DateUtils.isMobile(mobile)) {
			showMessage("输入的手机号不正确");
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			showMessage("请输入密码");
			return false;
		} else if (password.length() < 6) {
			showMessage("密码长度低于6位");
			return false;
		}
		return true;
	}

	/** 提交注册 */
	private void submitRegister(String mobile,String user,String task,String password) throws PackageManager.NameNotFoundException {
	    // The fixed fields go in first and every entry of CommonParams.newParams is appended after
	    // them; the password is passed through CryptoUtil.encrypt before it is added.
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("user",user));
	    params.add(new BasicNameValuePair("pwd",CryptoUtil.encrypt(password,"YOUR_ENCRYPTION_KEY")));
	    params.add(new BasicNameValuePair("mobile",mobile));
	    params.add(new BasicNameValuePair("projecttype","3"));
	    params.add(new BasicNameValuePair("ip", IpUtil.getIp()));
	    params.add(new BasicNameValuePair("platform","androidapp"));
	    // version is the Android OS release string, not the app's own version.
	    params.add(new BasicNameValuePair("version",Build.VERSION.RELEASE));
	    params.add(new BasicNameValuePair("extend",""));
	    // market comes from the BANGKAO_CHANNEL entry of the application's manifest meta-data,
	    // falling back to "399" when that key is absent.
	    params.add(new BasicNameValuePair("market",getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BANGKAO_CHANNEL","399")));
	    for (Map.Entry<String, String> e : CommonParams.newParams().entrySet()) {
	    	params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
	    }
	    // registerType routes the answer to the register branch of onResponse.
	    request("http://api.example/Api/register_v2.ashx", params, registerType);
	}

	@Override
	protected void onResponse(JSONObject json, int requestType) {
		super.onResponse(json, requestType);
		if (requestType == sendCodeType) {// 发送验证码
			// optInt yields 0 when errcode is missing, so a reply without that field takes the
			// success toast.
			int errcode = json.optInt("errcode");
			String errmsg = json.optString("errmsg");
			if (errcode == 0) {
				Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
			} else {
				showMessage(errmsg);
			}
		} else if (requestType == registerType) {// 注册
			// The credentials handed to LoginAct are read again from the input fields, together
			// with a registerSuccess flag.
			String user = mobileInput.getText().toString();
			Intent intent = new Intent(context, LoginAct.class);
			intent.putExtra("user", user);
			intent.putExtra("pwd", passwordInput.getText().toString());
			intent.putExtra("registerSuccess", true);
			// startActivity runs before finishAllActivities, so LoginAct is already launched when
			// the activities registered through App.addActivity, this one included, are closed.
			startActivity(intent);
			App.finishAllActivities();
		}
	}


}
