/*
 * Lets the user type a question of up to LIMIT characters while a counter shows the current
 * length. A text watcher cuts longer input back to the limit. The confirm button returns the
 * trimmed text as the "content" extra with RESULT_OK, and the menu button goes back.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;

import util.CommentHelper;

/**
 * 编辑提问内容的页面
 */

public class PushCommentAct extends BaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * 限制输入字符的数量
     */
    private static final int LIMIT = 500;

    private EditText contentEditText;

    private TextView countText;

    /**
     * Guards onTextChanged against re-entry, because the setText call inside it fires the watcher
     * again.
     */
    private boolean isUpdatingCount = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_note_edit);

        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_name)).setText("我要提问");

        countText = (TextView) findViewById(R.id.text_text_count);
        countText.setText(String.format(getString(R.string.limit_input), 0, LIMIT));

        contentEditText = (EditText) findViewById(R.id.edit_text);
        contentEditText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
            // The photo buttons are matched but do nothing.
            case R.id.btn_take_photo:
            case R.id.btn_select_photo:
                break;
            case R.id.title_bar_ok_btn:
                submitComment();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isUpdatingCount) return;
        isUpdatingCount = true;

        // Input longer than LIMIT, for example a 510-character paste, is cut to its first 500
        // characters with the cursor at the end, and the counter shows 500 of 500.
        if (s.length() <= LIMIT) {
            countText.setText(String.format(getString(R.string.limit_input), s.length(), LIMIT));
        } else {
            countText.setText(String.format(getString(R.string.limit_input), LIMIT, LIMIT));
            contentEditText.setText(s.toString().substring(0, LIMIT));
            contentEditText.setSelection(LIMIT);
        }

        isUpdatingCount = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void submitComment() {
        // Hides the keyboard before validating.
        CommentHelper.hideKeyboard(context);
        String content = contentEditText.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected with a message, so the page stays
        // open.
        if (TextUtils.isEmpty(content)) {
            showMessage("内容不能为空");
        } else {
            setResult(RESULT_OK, new Intent().putExtra("content", content));
            finish();
        }
    }
}
