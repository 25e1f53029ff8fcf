/*
 * Verification step before the exam time is changed. The code the user types, trimmed, must equal
 * the token extra; then the screen returns RESULT_OK and closes, and otherwise it shows an error
 * and stays open.
 */
package cn.selvenor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.selvenor.R;

/**
 * 修改考试时间的验证：输入随 token 下发的验证码，一致时返回 RESULT_OK
 */
public class ValidateCodeAct extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_validate_code);
		final String token = getIntent().getStringExtra("token");
		final EditText codeInput = (EditText) findViewById(R.id.etCode_act_validate_code);
		findViewById(R.id.btnSure_act_validate_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compared with equals on the token, so if the token extra is missing, no input
				// ever matches.
				if (codeInput.getText().toString().trim().equals(token)) {
					setResult(RESULT_OK);
					finish();
				} else {
					showMessage("验证码错误");
				}
			}
		});
	}
}
