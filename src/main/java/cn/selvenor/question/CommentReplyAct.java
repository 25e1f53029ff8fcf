/*
 * Collects the text of a reply to the current comment, with a live character counter and a hard
 * cap of 1000 characters. The reply is posted to the server along with the session, user, course,
 * question and comment ids. The question, comment and course come from the shared App instance
 * when the screen opens, so they must already be set. A request sent with tag 0 arrives in
 * onResponse case 0, which posts handler message 0. onMessage then shows a success dialog, and
 * confirming it returns the trimmed text as "content" with RESULT_OK and closes the screen.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评论回复
 */
public class CommentReplyAct extends BaseActivity implements View.OnClickListener{
    private EditText editText;
    private TextView countView;
    private String nickname;
    private Course course;
    private String questionId;//提问ID
    private String commentId;//评论ID
    /**
     * Re-entry guard for the text watcher. Calling setText inside onTextChanged fires the watcher
     * again, and this flag makes that nested call return at once.
     */
    private boolean updating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        loadIntent(getIntent());
        initView();
    }

    private void loadIntent(Intent intent) {
        questionId=App.getInstance().currentQuestion.getqId();
        commentId = App.getInstance().currentComment.commentid;
        course=App.getInstance().currentCourse;
        
        // The nickname is used only as the input hint. It is never sent with the reply.
        nickname = intent.getStringExtra("nickname");
    }

    private void initView() {
        setContentView(R.layout.activity_comment_reply);
        editText = (EditText) findViewById(R.id.reply_edit_text);
        if(!TextUtils.isEmpty(nickname)){
            editText.setHint("@"+nickname);
        }
        countView = (TextView) findViewById(R.id.reply_text_count);
        // The counter starts at 0 because the input starts empty.
        countView.setText(String.format(getString(R.string.comment_reply_length), 0));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(updating){
                    return;
                }
                // The flag is raised before any setText below, so the nested callback that setText
                // triggers is skipped.
                updating = true;
                if(s.length() > 1000){
                    // Input over the cap is cut back to its first 1000 characters and the cursor
                    // is moved to the end. Pasting 1005 characters leaves 1000, and the counter
                    // shows 1000.
                    editText.setText(s.toString().substring(0, 1000));
                    editText.setSelection(1000);
                    countView.setText(String.format(getString(R.string.comment_reply_length), 1000));
                }else{
                    countView.setText(String.format(getString(R.string.comment_reply_length), s.length()));
                }
                updating = false;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        findViewById(R.id.title_bar_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
            case R.id.title_bar_ok_btn:
                String content = editText.getText().toString().trim();
                // The text is trimmed first, so input made only of whitespace counts as empty and
                // is not sent.
                if(TextUtils.isEmpty(content)){
                    showMessage("内容不能为空");
                }else{
                    submitReply(content);
                }
                break;
        }
    }

    private void submitReply(String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sessionid", App.getUser(context).getSessionid()));
        params.add(new BasicNameValuePair("courseid", String.valueOf(course.getCourseId())));
        params.add(new BasicNameValuePair("qid", questionId));
        params.add(new BasicNameValuePair("uid",App.getUser(context).getUid()));
        params.add(new BasicNameValuePair("commentid", commentId));
        params.add(new BasicNameValuePair("nickname", App.getUser(context).getNickname()));
        params.add(new BasicNameValuePair("content", content));
        // Tag 0 is what routes the server answer to case 0 in onResponse.
        request("https://api.exam-app.example/App/pushcommentreply.ashx", params, 0);
    }

    @Override
    protected void onResponse(JSONObject json, int tag) {
        super.onResponse(json, tag);
        switch (tag) {
            case 0:
                // The response JSON is not inspected in this method. Any answer that reaches case
                // 0 leads to the success dialog.
                handler.obtainMessage(0).sendToTarget();
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 0:
                showMessageDialog("回复成功", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View view) {
                        Intent intent = new Intent();
                        // The text is read again from the field when the dialog is confirmed, and
                        // trimmed the same way as the submitted content.
                        intent.putExtra("content", editText.getText().toString().trim());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }
    }
}
