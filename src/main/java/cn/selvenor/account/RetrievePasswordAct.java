/*
 * Runs password recovery as a chain of requests tagged 4, 5 and 6. The get-code button looks up
 * the typed account with tag 4, and its response stores infoid, mobile and email and posts message
 * 0. Message 0 sends an SMS code with tag 5, and that response posts message 1, which shows the
 * notice and starts a 60-second resend lockout. The next button submits the typed code with infoid
 * under tag 6, and that response opens ResetPasswordAct for a result; RESULT_OK from it finishes
 * this screen. Lockout state lives in countdownSeconds and a Runnable reposted on messageHandler.
 */
package cn.selvenor.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.TitleHomeFragment;
import cn.selvenor.main.BaseActivity;

import util.CommentHelper;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 找回密码页面
 */
public class RetrievePasswordAct extends BaseActivity implements View.OnClickListener {
	private EditText accountInput, authCodeInput;
	private TextView authNotice;
	private Button getCodeButton;
	/** 找回密码的用户id */
	private String infoId;
	/** 用户的邮箱 */
	private String email;
	/** 用户的手机 */
	private String mobile;
	/** 短信验证码的的倒计时 */
	private int countdownSeconds = 0;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 用户用户信息查询结束
                sendMobileCode();
                break;
			case 1:// 验证码发送成功
                authNotice.setText(String.format(getString(R.string.auth_code_notice), mobile));
                // 重新获取验证码，60s内不可点击
                getCodeButton.setEnabled(false);
                getCodeButton.setTextColor(getResources().getColor(R.color.text_hint));
                // The runnable is posted at once, so its first run takes 60 to 59 and shows
                // "重新获取(59s)", then reposts every 1000 ms.
                countdownSeconds = 60;
                messageHandler.post(countdownRunnable);
                break;
			case 1000:// 请求错误
                showMessage(String.valueOf(msg.obj));
            break;
			}
			super.handleMessage(msg);
		}
	};
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
            // The check sees the value after the pre-decrement, so reaching exactly 0 stops
            // reposting and restores the button through resetCountdown.
            if (--countdownSeconds == 0) {
                resetCountdown();
            } else {
                getCodeButton.setText(String.format("重新获取(%ss)", countdownSeconds));
                messageHandler.postDelayed(this, 1000);
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initViews();
	}

	/** 初始化控件 */
	private void initViews() {
		setContentView(R.layout.activity_retrieve_password);
		// The cast assumes fragment_title in this layout holds a TitleHomeFragment.
		TitleHomeFragment fragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		fragment.setLeftButtonVisibility(View.VISIBLE);
		fragment.setRightButtonVisibility(View.GONE);

		accountInput = (EditText) findViewById(R.id.tvAccount_activity_retrieve_password);
		authCodeInput = (EditText) findViewById(R.id.tvAuthCode_activity_retrieve_password);
		getCodeButton = (Button) findViewById(R.id.btnGetCode_activity_retrieve_password);
		authNotice = (TextView) findViewById(R.id.tvAuthNotice_activity_retrieve_password);
		getCodeButton.setOnClickListener(this);
		findViewById(R.id.btnNext_activity_retrieve_password).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 倒计时未结束（如去短信里看验证码后返回）时保留
		if (countdownSeconds == 0) {
			resetCountdown();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		case R.id.btnGetCode_activity_retrieve_password:// 获取短信验证码
			CommentHelper.hideKeyboard(context);
			String code = accountInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				showMessage("请输入账号");
			} else {
				// Only emptiness is checked here; the lookup response drives the rest of the
				// chain.
				findUser(code);
			}
			break;
		case R.id.btnNext_activity_retrieve_password:// 确认短信验证码
			CommentHelper.hideKeyboard(context);
			String authCode = authCodeInput.getText().toString().trim();
			if (TextUtils.isEmpty(authCode)) {
				showMessage("请输入短信验证码");
			} else if (!DateUtils.isAuthCode(authCode)) {
				showMessage("验证码位数不正确");
			} else {
                // The check sends the infoId stored by the last account lookup.
                verifyCode(authCode);
			}
			break;
		}
	}

	/**
	 * 查询用户信息
	 */
	private void findUser(String account) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", account));
		request("http://api.example/Api/finduser.ashx", params, 4);
	}

	@Override
	protected void onResponse(JSONObject json, int requestType) {
		super.onResponse(json, requestType);
		switch (requestType) {
		case 4:// 用户信息查询
			// optString returns "" for missing keys, so absent fields become empty strings rather
			// than null.
			infoId = json.optString("infoid");
			mobile = json.optString("mobile");
			email = json.optString("email");
			messageHandler.obtainMessage(0, accountInput.getText().toString().trim()).sendToTarget();
			break;

		case 5:// 获取短信验证码
            messageHandler.obtainMessage(1).sendToTarget();
            break;

		case 6:// 验证找回密码
            Intent i = new Intent(context, ResetPasswordAct.class);
            i.putExtra("infoid", infoId);
            // Request code 1 is not checked in onActivityResult; only the result code matters
            // there.
            startActivityForResult(i, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ResetPasswordAct returns RESULT_OK after a successful reset, so recovery closes both
		// screens; any other result leaves this screen open with its state kept.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}


	/** 发送短信验证码 */
	private void sendMobileCode() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoId));
		params.add(new BasicNameValuePair("type", "mobile"));
		request("http://api.example/Api/sendinfo.ashx", params, 5);
	}

	/** 验证短信验证码 */
	private void verifyCode(String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoId));
		params.add(new BasicNameValuePair("code", code));
		request("http://api.example/Api/checkcode.ashx", params, 6);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageHandler != null && countdownRunnable != null) {
			// Removing the runnable stops the once-a-second reposting from touching the button
			// after destroy.
			messageHandler.removeCallbacks(countdownRunnable);
		}
	}

	/**
	 * 重置倒计时
	 */
	private void resetCountdown() {
		// 恢复按钮可点击
		getCodeButton.setEnabled(true);
		getCodeButton.setTextColor(getResources().getColor(R.color.lbl_blue));
		getCodeButton.setText("获取验证码");
		authNotice.setText("");
		// Removing the callbacks lets this method cut a running lockout short as well as tidy up
		// after one ends.
		messageHandler.removeCallbacks(countdownRunnable);
		countdownSeconds = 0;
	}
}
