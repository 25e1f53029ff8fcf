/*
 * Shows one comment and its replies as a single list: the comment first, then its replies in their
 * stored order. The question, comment and course come from the shared App instance, not from the
 * intent, so App.currentComment must be set before this screen opens. Each row's reply button
 * opens CommentReplyAct with request code 0. When that screen returns RESULT_OK with non-empty
 * content, a reply built locally for the current user is inserted under the comment, with no
 * reload. The adapter reads the same replies list this activity changes, so notifyDataSetChanged
 * is enough to refresh the rows.
 */
package cn.selvenor.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Comment;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.Reply;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.WebImageView;

import java.util.LinkedList;
import java.util.List;

/**
 * 提问、回答详细页
 */
public class AskAnswerDetailAct extends BaseActivity implements View.OnClickListener {

    private ReplyAdapter adapter;
    private Question question;
    private Comment comment;

    private ListView listView;
    /**
     * Index 0 always holds the comment itself and the rest hold its replies. The adapter is backed
     * by this list, so any insert here shows up after a notify.
     */
    private LinkedList<Reply> replies = new LinkedList<Reply>();
    private Course course;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        loadIntent(getIntent());
        initView();
    }

    private void loadIntent(Intent intent) {
        question=App.getInstance().currentQuestion;
        comment=App.getInstance().currentComment;
        course=App.getInstance().currentCourse;
        // The comment is wrapped as a Reply so the adapter can draw it like any other row.
        // comment.reply must be non-null for the loop below.
        Reply reply = new Reply(comment.userphoto, comment.petname, comment.content, comment.addtime);
        replies.add(reply);
        for(int i=0;i<comment.reply.size();i++){
        	replies.add(comment.reply.get(i));
        }

    }

    private void initView() {
        setContentView(R.layout.activity_ask_answer_detail);
        listView = (ListView) findViewById(R.id.aad_listView);
        adapter = new ReplyAdapter(context, R.layout.item_ask_answer_detail_list, replies);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Only the title bar back button is wired. Taps on list items do nothing.
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reply screen or a missing result intent leaves the list untouched.
        if(RESULT_OK != resultCode || data==null){
            return;
        }
        String content = data.getStringExtra("content");
        if(TextUtils.isEmpty(content)){
            return;
        }
        switch(requestCode){
            case 0://回复
                Reply reply = new Reply(App.getUser(context).getIcon(), App.getUser(context).getNickname(), content, "刚刚发布");
                // Inserting at index 1 puts the newest reply right under the comment, ahead of
                // older ones: [comment, r1, r2] becomes [comment, new, r1, r2]. Index 1 is always
                // valid because loadIntent always adds the comment at index 0.
                replies.add(1,reply);
                adapter.notifyDataSetChanged();
                break; 
                
        }
    }
    
    public class ReplyAdapter extends ArrayAdapter<Reply> {
        int layoutResId;

        public ReplyAdapter(Context context, int textViewResourceId, List<Reply> objects) {
            super(context, textViewResourceId, objects);
            layoutResId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyHolder holder = null;
            // Rows are inflated once and their child views cached in a ReplyHolder tag. Recycled
            // rows reuse the holder.
            if (convertView == null) {
                holder = new ReplyHolder();
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);

                holder.photoView = (WebImageView) convertView.findViewById(R.id.userphoto);
                
                holder.nameView = (TextView) convertView.findViewById(R.id.petname);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.timeView = (TextView) convertView.findViewById(R.id.addtime);
                
                convertView.setTag(holder);
            } else {
                holder = (ReplyHolder) convertView.getTag();
            }
            final Reply reply = getItem(position);
            holder.photoView.setUrl(reply.reply_userphoto);
            // A null, empty or whitespace-only petname falls back to a fixed display name.
            if(reply.reply_petname == null || reply.reply_petname.trim().equals("")) {
            	holder.nameView.setText("题库网友");
            }
            else {
            	holder.nameView.setText(reply.reply_petname);
            }
            // The content is parsed as HTML twice. Text holding escaped markup such as
            // "&lt;b&gt;x&lt;/b&gt;" first decodes to "<b>x</b>", and that string is then rendered
            // as bold x.
            holder.contentView.setText(Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
            holder.timeView.setText(reply.reply_addtime);
            
            TextView textView=(TextView) convertView.findViewById(R.id.aadl_reply);
            textView.setText("回复");
            // The listener is set again on every bind, so a recycled row always acts on the reply
            // it now shows. That reply's petname goes along so the reply screen can show it as a
            // hint.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AskAnswerDetailAct.this, CommentReplyAct.class);
                    intent.putExtra("nickname", reply.reply_petname);
                    startActivityForResult(intent, 0);
                }
            });
            return convertView;
        }

        class ReplyHolder {
        	WebImageView photoView;
            TextView nameView;
            TextView contentView;
            TextView timeView;
        }
    }
}
