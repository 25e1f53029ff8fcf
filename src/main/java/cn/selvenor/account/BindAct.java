/*
 * Collects an account and password for binding, either for an existing account or, when started
 * with state "create_now", for a new account keyed by a mobile number. The login button checks the
 * fields in order: account present, account is a mobile number or email, password present,
 * password at least six characters. Once all pass, it returns the values to the caller in a result
 * intent and closes. The isExistUser flag, fixed in onCreate, picks the error wording and travels
 * back with the result.
 */
package cn.selvenor.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.SmsLoginAct;
import cn.selvenor.main.BaseActivity;

import util.DateUtils;

/**
 * 账号绑定界面
 *
 */
public class BindAct extends BaseActivity {
	private EditText accountInput, passwordInput;
	private String account;
	private String password;
	/**
	 * Used both as the request code for the SMS login screen and as the result code sent back with
	 * the bound credentials; callers test for result code 1.
	 */
	private final int mode=1;
	/**
	 * "1" means binding an existing account; onCreate switches it to "0" in create mode, and the
	 * value is returned under the isExistUser extra.
	 */
	private String isExistUser="1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_bind);
		accountInput = (EditText) findViewById(R.id.txt_account);
		passwordInput = (EditText) findViewById(R.id.txt_password);


		Intent intent=getIntent();
		String state=intent.getStringExtra("state");
		// Create mode shows the agreement row, relabels the button and hints, and limits the
		// account field to digits, though validation below still accepts an email.
		if(("create_now").equals(state)){
			findViewById(R.id.lbl_user_agreement_lyt).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.button_txt)).setText("创建并绑定");
			((EditText)findViewById(R.id.txt_account)).setHint("请输入您的手机号码");
			((EditText)findViewById(R.id.txt_password)).setHint("设置密码");
			isExistUser="0";
			accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		}




		((TextView) findViewById(R.id.tvTitle_layout_login_title)).setText("关联示例平台账号");
		findViewById(R.id.bkw_login_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.lbl_find_password).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(context,
								RetrievePasswordAct.class));
					}
				});

		findViewById(R.id.tvSmsLogin_activity_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SmsLoginAct.class);
						startActivityForResult(intent, mode);
					}
				});

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(accountInput.getText().toString().trim())) {
					// Input is rejected only when DateUtils matches it as neither a mobile number
					// nor an email.
					if (!DateUtils.isMobile(accountInput.getText().toString().trim())&&!DateUtils.isEmail(accountInput.getText().toString().trim())){
						if(("0").equals(isExistUser)){
							showMessage("您输入的手机号码错误");
						}else{
							showMessage("您输入的示例平台账号错误");
						}
						return;
					}else{
						if (!TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
							// Checked on the trimmed text, so "  12345 " has length 5 and is
							// refused.
							if(passwordInput.getText().toString().trim().length()>=6){
								account = accountInput.getText().toString().trim();
								password = passwordInput.getText().toString().trim();
								Intent intent=new Intent();
								intent.putExtra("userNb", account);
								intent.putExtra("userPwd", password);
								intent.putExtra("isExistUser", isExistUser);
								// CheckBindAct looks for result code 1 with these three extras
								// before forwarding them.
								setResult(mode, intent);
								finish();
							}else{
								showMessage("密码长度低于6位");
							}
						}else{
							showMessage("密码不能为空");
						}
					}

				}else{
					if(("0").equals(isExistUser)){
						showMessage("手机号不能为空");
					}else{
						showMessage("账号号不能为空");
					}

				}
			}
		});



		// Both focus listeners ignore hasFocus, so any focus change on a field, gained or lost,
		// paints that field's underline blue and the other grey.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_account_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
				findViewById(R.id.txt_password_line).setBackgroundColor(Color.parseColor("#bababa"));
			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				findViewById(R.id.txt_account_line).setBackgroundColor(Color.parseColor("#bababa"));
				findViewById(R.id.txt_password_line).setBackgroundColor(getResources().getColor(R.color.lbl_blue));
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
