/*
 * Verifies a mobile number by SMS before handing it to RegisterEmailAct. The next button checks
 * the number, generates a code on the device with DateUtils.randomCode and asks the server to send
 * it. Any response to that request posts message 0, which reveals the code input and starts a
 * countdown. The countdown runs on a java.util.Timer thread and reports each second to
 * messageHandler, which updates limitTimeText on the main thread; at zero it stops the timer and
 * re-enables resending. The typed code is compared with the stored one, and a match opens
 * RegisterEmailAct with the mobile extra.
 */
package cn.selvenor.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;

import util.CryptoUtil;
import util.CommentHelper;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 手机注册页面
 */
public class RegisterTelAct extends BaseActivity implements View.OnClickListener {
	private String mobile;
	/** 验证码 */
	private String authCode;
	/** 短信验证的计时器 */
	private Timer countdownTimer = null;
	/** 计时器内部的防止线程 */
	private TimerTask countdownTask = null;
	/** 获取验证码的剩余秒数 */
	private int remainingSeconds = 10;
	/** 显示验证码剩余时间的TextView */
	private TextView limitTimeText;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is the only path to showAuthCodeInput, which binds limitTimeText and
			// starts the countdown, so cases 1 and 2 run only after it.
			case 0:// 已向手机发送验证码
                showMessage("短信验证码已发送，请注意查收");
                showAuthCodeInput();
                break;
             case 1:// 显示短信验证码可以重新发送的倒计时
                 limitTimeText.setEnabled(false);
                    // arg1 holds the seconds left after the decrement, so the first tick after a
                    // start shows "(9)"; case 2 fills the same format with "".
                    limitTimeText.setText(String.format(getString(R.string.limit_time), "(" + msg.arg1 + ")"));
                break;
             case 2:// 计时器处理完毕
                    // stopCountdown nulls the timer so that the next startCountdown can create a
                    // new one.
                    stopCountdown();
                    limitTimeText.setEnabled(true);
                    limitTimeText.setText(String.format(getString(R.string.limit_time), ""));
                break;
			case 1000:
				showMessage(String.valueOf(msg.obj));
				break;
			}
			super.handleMessage(msg);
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
		setContentView(R.layout.activity_register_by_tel);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.lyt_register_by_email).setOnClickListener(this);
	}

	/** 显示验证码输入界面 */
	private void showAuthCodeInput() {
		findViewById(R.id.lyt_input_auth_code).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.auth_code_notice)).setText(String.format(
				getString(R.string.auth_code_notice), mobile));
		limitTimeText = (TextView) findViewById(R.id.limit_time);
		limitTimeText.setOnClickListener(this);
		findViewById(R.id.btn_auth_next).setOnClickListener(this);
		startCountdown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		case R.id.btn_next:
			CommentHelper.hideKeyboard(context);
			// Kept in a field because sendSms, showAuthCodeInput and the RegisterEmailAct extra
			// all read it later.
			mobile = ((EditText) findViewById(R.id.txt_tel)).getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showMessage("请输入手机号");
			} else if (!DateUtils.isMobile(mobile)) {
				showMessage("输入的手机号不正确");
			} else {
				authCode = DateUtils.randomCode();
				sendSms(authCode);
			}
			break;

		case R.id.btn_auth_next:
			CommentHelper.hideKeyboard(context);
			// Checks run in order: empty, wrong length per DateUtils.isAuthCode, then equality
			// with the most recently generated code.
			String endCode = ((EditText)findViewById(R.id.txt_auth_code)).getText().toString().trim();
			if (TextUtils.isEmpty(endCode)) {
				showMessage("请输入短信验证码");
			} else if (!DateUtils.isAuthCode(endCode)) {
				showMessage("验证码位数不正确");
			} else if (endCode.equals(authCode)) {
				startActivity(new Intent(context, RegisterEmailAct.class)
						.putExtra("mobile", mobile));
				// finish also stops the countdown through the override below.
				finish();
			} else {
				showMessage("验证码不正确");
			}
			break;

		case R.id.limit_time:
			// 重新获取验证码
			authCode = DateUtils.randomCode();
            sendSms(authCode);
			remainingSeconds = 10;
			// The label is unclickable while counting, so this branch runs only after case 2 has
			// called stopCountdown; countdownTimer is then null and startCountdown creates a fresh
			// timer.
			startCountdown();
			break;
		}
	}

	/** 发送短信验证码 */
	private void sendSms(String authCode) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The number is encrypted with CryptoUtil.encrypt, and the SMS text is the
		// register_tel_sms_notice template with the code inserted.
		params.add(new BasicNameValuePair("mobile", CryptoUtil.encrypt(
				mobile, "YOUR_ENCRYPTION_KEY")));
		params.add(new BasicNameValuePair("content",
				String.format(getString(R.string.register_tel_sms_notice),
						authCode)));
		request("http://api.example/Api/sendsms.ashx", params, 0);
	}

	@Override
	protected void onResponse(JSONObject json, int requestType) {
		super.onResponse(json, requestType);
		// The json is not inspected, so every response to the SMS request is treated as a sent
		// code.
		messageHandler.sendEmptyMessage(0);
	}

	/** 开始倒计时 */
	private void startCountdown() {
		limitTimeText.setClickable(false);
		if (countdownTimer == null) {
			// The task runs off the main thread and only changes remainingSeconds and sends
			// Messages, leaving all view changes to messageHandler; the first tick comes after
			// 1000 ms and later ticks come every 1000 ms.
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					if (remainingSeconds > 0) {
						remainingSeconds--;
						message.what = 1;
						message.arg1 = remainingSeconds;
					} else {
						// At zero the task asks the handler to stop, and the handler cancels this
						// timer in case 2.
						message.what = 2;
					}
					messageHandler.sendMessage(message);
				}
			};
			countdownTimer = new Timer();
			countdownTimer.schedule(countdownTask, 1000, 1000);
		}
	}

	/** 停止倒计时 */
	private void stopCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		if (limitTimeText != null) {
			limitTimeText.setClickable(true);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Cancelling here keeps the timer thread from posting ticks after the screen has closed.
		stopCountdown();
	}
}
