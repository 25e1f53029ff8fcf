/*
 * Signs a user in with a phone number and a texted code. The send-code and login buttons first
 * check three runtime permissions and ask for any that are missing. Once they are granted, the
 * send path validates the number, posts the code request and starts a once-a-second countdown on
 * uiHandler that keeps the button disabled; the login path posts the number and code for checking.
 * Both requests go through the base class request and come back to onResponse tagged with
 * sendCodeType or verifyCodeType. A successful check stores the account and the preferences that
 * SplashAct reads for automatic login, then finishes with RESULT_OK.
 */
package cn.selvenor.main;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.LoginAct;
import cn.selvenor.domain.Account;

import com.google.gson.Gson;

import util.CommonParams;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsLoginAct extends BaseActivity implements View.OnClickListener{

    private EditText mobileInput,codeInput;
    private Button sendCodeButton ,loginButton;
    /**
     * Tags passed to request and matched again in onResponse to tell the two calls apart; only
     * verifyCodeType gets handling there.
     */
    private final int sendCodeType = 1,verifyCodeType = 2;
    /**
     * Seconds left before a code can be requested again; 0 means no countdown is running.
     */
    private int countdownSeconds;
    /**
     * Posted to uiHandler as a plain Runnable (TimerTask implements Runnable) rather than
     * scheduled on a Timer, so each tick runs on the handler's thread.
     */
    private TimerTask countdownTimerTask = new TimerTask() {
        @Override
        public void run() {
            // It reposts itself before decrementing, so when updateCountdown sees 0 its
            // removeCallbacks cancels the tick just queued and the loop stops; decrementing first
            // would leave one more tick that drives the count below zero.
            uiHandler.postDelayed(this, 1000);
            countdownSeconds = countdownSeconds - 1;
            updateCountdown();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_sms_login);
        App.addActivity(this);

        findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        initViews();
    }

    private void initViews() {
        mobileInput = (EditText) findViewById(R.id.etMobile_act_sms_login);
        codeInput = (EditText) findViewById(R.id.etCode_act_sms_login);
        sendCodeButton = (Button) findViewById(R.id.btnCode_act_sms_login);
        sendCodeButton.setSelected(true);
        sendCodeButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btnLogin_act_sms_login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tvLogin_act_sms_login).setOnClickListener(this);
        // Replaces the listener set in onCreate, so a back press goes through onClick and finishes
        // without setting a result.
        findViewById(R.id.bkw_login_back).setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a countdown in progress is cancelled and the
        // button re-enabled, for example after coming back from LoginAct.
        resetSendCodeButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bkw_login_back: {
                finish();
                break;
            }
            case R.id.tvLogin_act_sms_login: {
                Intent intent = new Intent(context, LoginAct.class);
                startActivity(intent);
                break;
            }
            case R.id.btnLogin_act_sms_login:

                // All three permissions must already be granted; if any is missing, all three are
                // requested together with request code 1 and nothing else happens on this click.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    onLoginClicked();
                }
                break;

            case R.id.btnCode_act_sms_login:

                // Same permission gate as the login button; a code is requested only once all
                // three are granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    requestCode();
                }
                break;
        }
    }

    private void resetSendCodeButton() {
        sendCodeButton.setEnabled(true);
        sendCodeButton.setTextColor(getResources().getColor(R.color.lbl_blue));
        sendCodeButton.setText("获取验证码");
        uiHandler.removeCallbacks(countdownRunnable);
        // a running countdown must stop too, or it keeps counting below zero
        uiHandler.removeCallbacks(countdownTimerTask);
        countdownSeconds = 0;
    }


    private void requestCode() {
        String mobile = mobileInput.getText().toString().trim();
        // The length test alone also rejects an empty string; any 11-character text passes, with
        // no check that it is all digits.
        if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
            showMessage("请输入正确手机号码");
        } else {
            sendCode(mobile);
            // Starts at 61 because the first tick runs at once and decrements before drawing: the
            // button shows 60s immediately, then counts down each second until the tick that
            // reaches 0 restores it about 60 s later.
            countdownSeconds = 61;
            // Posted right after sendCode without waiting for its response, so the countdown runs
            // even if sending fails.
            uiHandler.post(countdownTimerTask);
        }
    }

    private void sendCode(String mobile) {
        showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        // Only the number is sent here, unlike verifyCode, which starts from
        // CommonParams.newParams() and adds market.
        params.put("mobile", mobile);
        request("http://api.school.example/Api/yzmlogin/sendyzm.ashx", params, sendCodeType);
    }

    private void updateCountdown() {
        // Reached on the 61st tick; removing callbacks cancels the tick that run has already
        // reposted.
        if (countdownSeconds == 0) {
            sendCodeButton.setTextColor(getResources().getColor(R.color.lbl_blue));
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setEnabled(true);
            uiHandler.removeCallbacks(countdownTimerTask);
        } else {
            sendCodeButton.setText(String.format("请稍候(%ss)", countdownSeconds));
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_hint));
        }
    }

    private void onLoginClicked() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessage("请输入验证码");
        } else {
            verifyCode(code);
        }
    }

    /**
     * A separate countdown that shows the 重新获取 label and calls resetSendCodeButton at 0. Unlike
     * countdownTimerTask, it decrements before reposting and reposts only while the count is
     * non-zero.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds == 0) {
                resetSendCodeButton();
            } else {
                sendCodeButton.setText(String.format("重新获取(%ss)", countdownSeconds));
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    private void verifyCode(String code) {
        showLoading(false);
        // The number is read from the field again here, so whatever it holds at login time is what
        // gets verified, even if it was edited after sending.
        String mobile = mobileInput.getText().toString().trim();

        HashMap<String, String> params = CommonParams.newParams();
        params.put("market", App.market);
        params.put("mobile", mobile);
        params.put("yzm", code);

        String url = "https://api.school.example/Api/yzmlogin/checkyzm.ashx";
        request(url, params, verifyCodeType);
    }

    @Override
    protected void onResponse(JSONObject json, int requestCode) {
        super.onResponse(json, requestCode);
        // Loading is dismissed for every response, including the send-code reply, which gets no
        // further handling.
        dismissLoading();

        switch (requestCode) {
            case verifyCodeType:
                // A missing errcode defaults to -1, so only an explicit 0 counts as success; any
                // other value leaves the screen open and nothing more is done here.
                int errcode = json.optInt("errcode", -1);
                if (errcode == 0) {
                    // The whole reply is mapped onto Account, so its fields are read from the top
                    // level of the JSON.
                    Account account = new Gson().fromJson(json.toString(), Account.class);

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sp.edit();
                    // login_state, account_user and account_pwd are the keys
                    // SplashAct.checkLoginState reads for password auto-login; it passes
                    // account_pwd through CryptoUtil.decrypt before sending it.
                    editor.putBoolean("login_state", true);
                    App.saveAccount(context, account);
                    editor.putString("account_user", account.getUsername());
                    editor.putString("account_pwd", account.getPwd());
                    editor.apply();

                    Intent intent = new Intent();
                    intent.putExtra("isLogin", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
