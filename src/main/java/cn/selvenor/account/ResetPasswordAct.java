/*
 * Sets a new password for the account identified by the infoid extra, which RetrievePasswordAct
 * passes after its code check. The done button is the only click source; onClick validates the two
 * fields and resetPassword posts infoid with the new password. onResponse treats errcode "0" as
 * success, sets RESULT_OK and finishes, which lets the caller close as well; otherwise it shows
 * the server's errmsg.
 */
package cn.selvenor.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPasswordAct extends BaseActivity implements View.OnClickListener {
	private EditText newPasswordInput, repeatPasswordInput;
	private String infoId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		infoId = getIntent().getStringExtra("infoid");
		setContentView(R.layout.activity_reset_password);
		newPasswordInput = (EditText) findViewById(R.id.etPassword_act_reset_password);
		repeatPasswordInput = (EditText) findViewById(R.id.etRepeat_act_reset_password);
		findViewById(R.id.btnDone_act_reset_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are trimmed, so leading and trailing spaces are never part of the password;
		// for example a new value of "abc123" with an empty repeat field gets the "enter again"
		// prompt rather than the mismatch message.
		String newPassword = newPasswordInput.getText().toString().trim(), repeatPassword = repeatPasswordInput
				.getText().toString().trim();
		if (TextUtils.isEmpty(newPassword)) {
			showMessage("请输入新密码");
			return;
		}
		if (!newPassword.equals(repeatPassword)) {
			if (TextUtils.isEmpty(repeatPassword)) {
				showMessage("请再次输入密码");
			} else {
				showMessage("两次输入密码不一致");
			}
			return;
		}
		resetPassword(newPassword);
	}

	/**
	 * 重置密码
	 */
	protected void resetPassword(String newPwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("infoid", infoId));
		params.add(new BasicNameValuePair("newpwd", newPwd));
		request("https://api.example/Api/resetpwd.ashx", params, 0);
	}

	@Override
	protected void onResponse(JSONObject json, int requestType) {
		String errorString = "";
		try {
			// Android's JSONObject.getString coerces a numeric errcode to text, so both 0 and "0"
			// count as success.
			if (json.has("errcode") && "0".equals(json.getString("errcode"))) {
				ToastUtil.makeText(this, "密码重置成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				return;
			}
			if (json.has("errmsg")) {
				errorString = json.getString("errmsg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure replaces the message with a fixed text; a reply with neither success
			// nor errmsg shows an empty string.
			errorString = "json结构异常";
		}
		showMessage(errorString);
	}
}
