/*
 * Signs the user in with account and password, then loads the user's course lists before opening
 * the main screen. A successful login response (tag 0) saves the account and remembered-password
 * settings, then posts message 1. onMessage then requests current courses (tag 1); that response
 * saves them and posts message 2, which requests expired courses (tag 2). The last response starts
 * MainAct and finishes every registered activity. A successful SMS login joins the same chain at
 * message 1. Saved preferences prefill the fields, and intent extras can override them or start
 * the login or SMS flow at once.
 */
package cn.selvenor.account;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Account;
import cn.selvenor.main.LogInActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.SmsLoginAct;
import cn.selvenor.main.BaseActivity;

import com.google.gson.Gson;

import util.CryptoUtil;
import util.CommonParams;
import util.CourseStore;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginAct extends BaseActivity implements View.OnClickListener {
	private EditText accountInput, passwordInput;
	private View loginButton;
	private SharedPreferences prefs;
	/**
	 * Set true only on the launch that finds no first_run flag; this class never resets it.
	 */
	public static boolean isFirstRun;

	private FragmentManager fragmentManager;

	private CheckBox rememberCheck;
	private TextView smsLoginView;

	private boolean alreadyRegistered = false;

	/**
	 * Request code of the SMS login screen, checked again in onActivityResult.
	 */
	private final int smsLoginRequest=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		fragmentManager = this.getSupportFragmentManager();

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// first_run defaults to true, so only the first launch enters this block; the flag is then
		// saved as false.
		if (prefs.getBoolean("first_run", true)) {
			LogInActivity.isLoggingIn=true;
			isFirstRun = true;
			prefs.edit().putBoolean("first_run", false).apply();
		}
		initViews();

		// Runs after initViews, so loginButton exists and the extras replace values restored from
		// preferences; registerSuccess then clicks login at once.
		fillFromIntent(this.getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void fillFromIntent(Intent intent) {
		if (intent != null) {
			String username = intent.getStringExtra("user");
			if (!TextUtils.isEmpty(username)) {
				accountInput.setText(username);
			}

			String password = intent.getStringExtra("pwd");
			if (!TextUtils.isEmpty(password)) {
				passwordInput.setText(password);
			}

			if (intent.getBooleanExtra("registerSuccess", false)
					&& loginButton != null) {
				loginButton.performClick();
			}
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_login);

		accountInput = (EditText) findViewById(R.id.txt_account);
		passwordInput = (EditText) findViewById(R.id.txt_password);

		rememberCheck = (CheckBox) findViewById(R.id.remember_pwd);

		loginButton = findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);

		findViewById(R.id.tvSmsLogin_activity_login).setOnClickListener(this);
		findViewById(R.id.lbl_find_password).setOnClickListener(this);
		findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MainAct.examLoaded){
					startActivity(new Intent(LoginAct.this,LogInActivity.class));
					MainAct.examLoaded=false;
					finish();
				}else{
					finish();
				}
			}
		});

		smsLoginView = (TextView) findViewById(R.id.tvSmsLogin_activity_login);
		// This listener replaces the one set through onClick(this) above, so taps on the SMS link
		// open SmsLoginAct with smsLoginRequest.
		smsLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, SmsLoginAct.class);
				startActivityForResult(intent, smsLoginRequest);

			}
		});

		alreadyRegistered = getIntent().getBooleanExtra("alreadyRegister",
				false);
		// The alreadyRegister extra opens SMS login right away during setup.
		if (alreadyRegistered) {
			smsLoginView.performClick();
		}

		String user = prefs.getString("account_user", "");
		accountInput.setText(user);

		String pwd = prefs.getString("account_pwd", "");
		if (!TextUtils.isEmpty(pwd)) {
			try {
				// The stored password is decrypted with the same key used to save it; on failure
				// the field stays empty and the stack trace is printed.
				passwordInput.setText(CryptoUtil.decrypt(pwd, "CRYPTO_KEY_PLACEHOLDER"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Remember-password defaults to checked when it has never been saved.
		boolean isChecked = prefs.getBoolean("is_checked", true);// 记住密码状态
		rememberCheck.setChecked(isChecked);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also passed to any fragment in layoutThird_login_activity before the SMS
		// check.
		Fragment fragment = fragmentManager
				.findFragmentById(R.id.layoutThird_login_activity);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK && requestCode == smsLoginRequest) {
			// isLogin true means SMS login already signed in, so the course chain starts at
			// message 1; any other OK result closes this screen.
			if (data != null && data.getBooleanExtra("isLogin", false)) {
				setShowLoading(false);
				handler.sendEmptyMessage(1);
			} else {
				finish();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// If any of the three permissions is missing, all three are requested and login does
			// not run on this tap.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED
				||ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED
					||ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE},1);
			}else {
				//判断账号是否有改变
				if(!accountInput.getText().toString().equals(prefs.getString("account_user", ""))){
					LogInActivity.isLoggingIn=true;
				}
				login();
			}
			break;

		case R.id.lbl_find_password:
			startActivity(new Intent(context, RetrievePasswordAct.class));
			break;
		}
	}

	private void login() {
		String account = accountInput.getText().toString();
		String password = passwordInput.getText().toString();

		if (validateInput(account, password)) {
			requestLogin(account, password);
		}
	}

	private boolean validateInput(String account, String password) {
		boolean valid = true;
		// TextUtils.isEmpty does not trim, so a password of only spaces passes this check.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			valid = false;
			showMessage("账号和密码不能为空");
		}
		return valid;
	}

	private void requestLogin(String acc, String pwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", acc);
		// The password is sent encrypted; common parameters are merged last, so any same-named key
		// from CommonParams would replace user or pwd.
		params.put("pwd", CryptoUtil.encrypt(pwd, "CRYPTO_KEY_PLACEHOLDER"));
		params.putAll(CommonParams.newParams());

		request("https://api2.service.example/Api/applogin.ashx", params, 0, true, false);
	}

	private void requestCourses() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		// Requests one page of up to 100 courses.
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");

		request("https://api2.service.example/Api/mycourse.ashx", params, 1, false, false);
	}

	private void requestExpiredCourses() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("pagesize", "100");
		params.put("pagecurrent", "1");

		request("https://api2.service.example/Api/mycourse_expired.ashx", params, 2);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		super.onResponse(json, tag);
		switch (tag) {
			// 登录返回
			case 0:
				Account account = new Gson().fromJson(json.toString(),Account.class);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("login_state", true);
				App.saveAccount(context, account);
				edit.putString("account_user", account.getUsername());
				// The remembered password is the trimmed field text, encrypted with the key
				// initViews decrypts with; unchecking stores an empty string, which initViews then
				// skips.
				String pwd = passwordInput.getText().toString().trim();
				if (rememberCheck.isChecked()) {
					edit.putString("account_pwd", CryptoUtil.encrypt(pwd,"CRYPTO_KEY_PLACEHOLDER"));
				} else {
					edit.putString("account_pwd", "");
				}
				// 记录是否勾选记住密码
				edit.putBoolean("is_checked", rememberCheck.isChecked());
				edit.apply();
				handler.sendEmptyMessage(1);
				break;
			// 获取用户课程返回
			case 1:
				CourseStore.saveCourses(context, json);
				dismissLoading();
				handler.sendEmptyMessage(2);
				break;
			// 获取过期课程返回
			case 2:
				CourseStore.saveExpiredCourses(context, json);
				dismissLoading();
				startActivity(new Intent(context,MainAct.class));
				App.finishAllActivities();
				break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 1:
				requestCourses();
				break;
			case 2:
				requestExpiredCourses();
				break;
		}
	}
	@Override
	public void onBackPressed() {
		// When MainAct.examLoaded is set, back returns to LogInActivity and clears the flag, the
		// same as the title-bar back button.
		if(MainAct.examLoaded){
			startActivity(new Intent(this,LogInActivity.class));
			MainAct.examLoaded=false;
			finish();
		}else{
			super.onBackPressed();
			finish();
		}
	}
}
