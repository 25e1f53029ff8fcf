/*
 * Single-line text editor screen: it shows a title, a hint and prefilled content taken from the
 * intent extras. On confirm it calls checkInput, and if the input passes it returns RESULT_OK with
 * the trimmed text under "content" and closes.
 */
package cn.selvenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.R;

/**
 * 单行文本编辑：extra title、hint、content（预填），确定时经 checkInput 校验后返回 RESULT_OK 与 content
 */
public class TextEditAct extends BaseActivity {

	/** 输入的文字 */
	protected String text;
	/**
	 * Field the user types into; checkInput reads it.
	 */
	private EditText input;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_text_edit);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tvTitle_act_text_edit)).setText(intent.getStringExtra("title"));
		input = (EditText) findViewById(R.id.etContent_act_text_edit);
		input.setHint(intent.getStringExtra("hint"));
		input.setText(intent.getStringExtra("content"));
		findViewById(R.id.btnSure_act_text_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					// Returns the field text that checkInput has just set, not the raw EditText
					// value.
					setResult(RESULT_OK, new Intent().putExtra("content", text));
					finish();
				}
			}
		});
	}

	/**
	 * Trims the input into text and rejects blank input. Subclasses may override it to add rules,
	 * but the confirm handler returns text, so an override must set text before it returns true.
	 */
	protected boolean checkInput() {
		text = input.getText().toString().trim();
		if (text.isEmpty()) {
			showMessage("内容不能为空");
			return false;
		}
		return true;
	}
}
