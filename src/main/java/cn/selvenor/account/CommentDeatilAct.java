/*
 * Shows one comment under a question with its replies, and lets the user open a reply screen from
 * any reply row. The comment and question arrive as serializable extras and must be loaded before
 * initViews, which reads them directly. When the reply screen returns text, a new Reply is
 * appended to the comment's list and the adapter is rebuilt so the list shows it. ReplyAdapter
 * binds each Reply through a recycled ViewHolder. On a tap it stores the comment, and in one
 * branch the question, on the App instance before starting the reply screen.
 */
package cn.selvenor.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Comment;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.Reply;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.question.AskAnswerAct;
import cn.selvenor.question.CommentReplyAct;
import cn.selvenor.view.CircularImage;

import java.util.List;

public class CommentDeatilAct extends BaseActivity {

    private CircularImage userPhoto;
    private TextView      petname, title, content, addtime;
    private ListView      replyList;
    private ImageView     replyImage;
    private View replyLayout;
    private Question      question;
    private Comment       comment;

    /**
     * Overwritten with the petname of whichever row getView binds last.
     */
    private String        replyPetname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        loadExtras(getIntent());
        initViews();
    }

    private void loadExtras(Intent intent) {
        // initViews reads fields of both objects, so both extras are required.
        comment=(Comment)intent.getSerializableExtra("comment");
        question=(Question)intent.getSerializableExtra("question");
    }

    private void initViews() {
        setContentView(R.layout.activity_comment_detail);
        userPhoto = (CircularImage)findViewById(R.id.userphoto);
        petname = (TextView)findViewById(R.id.petname);
        title = (TextView)findViewById(R.id.title);
        content = (TextView)findViewById(R.id.content);
        addtime = (TextView)findViewById(R.id.addtime);
        replyImage=(ImageView)findViewById(R.id.question_reply);
        replyLayout=findViewById(R.id.lyt_reply);
        replyList = (ListView)findViewById(R.id.reply);
        replyList.setFocusable(false);

        userPhoto.setUrl(comment.userphoto);
        petname.setText(comment.petname);
        title.setText(question.getTitle());
        // Html.fromHtml runs twice: the first pass turns escaped entities into markup text and the
        // second renders it, so "&lt;b&gt;hi&lt;/b&gt;" ends up as a bold "hi".
        content.setText(Html.fromHtml(Html.fromHtml(comment.content).toString()));
        addtime.setText(comment.addtime);
        replyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The reply section is shown only when the comment has at least one reply; a null or empty
        // list hides it.
        if (comment.reply != null && comment.reply.size() > 0) {//评论回复
            replyList.setAdapter(new ReplyAdapter(context,R.layout.item_ask_answer_reply,comment.reply));
            replyLayout.setVisibility(View.VISIBLE);
        } else  {
            replyLayout.setVisibility(View.GONE);
        }




    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, such as from a cancelled reply screen, is ignored.
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data);

            String result = data.getExtras().getString("content");

            Reply reply = new Reply();
            // The new reply takes its name from the petname view, which initViews filled with the
            // comment author's petname, and its photo from the comment; its time is a fixed
            // just-posted label.
            reply.reply_petname = ((TextView) findViewById(R.id.petname)).getText().toString();
            reply.reply_addtime = "刚刚发布";
            reply.reply_content = result;
            reply.reply_userphoto = comment.userphoto;
            comment.reply.add(reply);


            if (comment.reply != null && comment.reply.size() > 0) {
                // A fresh adapter over the same list replaces the old one so the added reply
                // appears.
                replyList.setAdapter(new ReplyAdapter(context,R.layout.item_ask_answer_reply,comment.reply));
                replyLayout.setVisibility(View.VISIBLE);
            } else  {
                replyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds Reply items into the row layout given to the constructor.
     */
    public class ReplyAdapter extends ArrayAdapter<Reply> {
        int layoutId;

        public ReplyAdapter(Context context, int layoutId, List<Reply> list) {
            super(context, layoutId, list);
            this.layoutId = layoutId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // New rows inflate the layout and cache their child views in a ViewHolder stored as
            // the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(layoutId, null);
                holder.userPhoto = (CircularImage) view.findViewById(R.id.reply_userphoto);
                holder.petname = (TextView) view.findViewById(R.id.reply_petname);
                holder.content = (TextView) view.findViewById(R.id.reply_content);
                holder.addtime = (TextView) view.findViewById(R.id.reply_addtime);
                holder.position = (TextView) view.findViewById(R.id.reply_postion);

                holder.replyText=(TextView)view.findViewById(R.id.reply_replyText);
                holder.replyImage = (ImageView) view.findViewById(R.id.reply_reply);
                holder.replyLayout=(LinearLayout)view.findViewById(R.id.reply_replyLL);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Reply reply = getItem(position);

            replyPetname=reply.reply_petname;
            holder.userPhoto.setUrl(reply.reply_userphoto);
            holder.petname.setText(reply.reply_petname);
            holder.replyText.setText(reply.reply_petname);
            holder.content.setText(Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
            holder.addtime.setText(reply.reply_addtime);
            // Floor labels start at 2: position 0 shows 2 and position 3 shows 5.
            holder.position.setText(position + 2 + "楼");
            holder.replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches store the comment on the App instance and start
                    // CommentReplyAct with request code 1, whose result lands in onActivityResult
                    // above; only the else branch also stores the question.
                    if(AskAnswerAct.fromAskAnswer){
                        // Reads the nickname from the reply_replyText view found inside the tapped
                        // layout; getView set that text to the reply's petname.
                        CharSequence s=((TextView)v.findViewById(R.id.reply_replyText)).getText();
                        App.getInstance().currentComment=comment;
                        Intent intent = new Intent(CommentDeatilAct.this, CommentReplyAct.class);
                        intent.putExtra("nickname", s);
                        startActivityForResult(intent, 1);
                    }else{
                        CharSequence s=((TextView)v.findViewById(R.id.reply_replyText)).getText();
                        App.getInstance().currentQuestion=question;
                        App.getInstance().currentComment=comment;
                        Intent intent = new Intent(CommentDeatilAct.this, CommentReplyAct.class);
                        intent.putExtra("nickname", s);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            CircularImage userPhoto;
            TextView      petname;
            TextView      content;
            TextView      addtime;
            TextView      position;
            TextView      replyText;
            ImageView     replyImage;
            LinearLayout  replyLayout;
        }
    }
}
