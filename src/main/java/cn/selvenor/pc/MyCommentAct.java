/*
 * Lists the signed-in user's comments for the current course in a pull-to-refresh list, fetched
 * ten at a time from a paged endpoint. onRefresh resets the page to 1 and calls loadComments,
 * whose reply arrives in onResponse. onResponse replaces or extends the comments list that
 * CommentAdapter holds, and advances pageIndex only while the server's count exceeds what is
 * loaded, which is also what enables load-more. onResume triggers a refresh, so every return to
 * the screen reloads from page 1. Each row shows a comment with up to three replies built in code
 * by addReplyView.
 */
package cn.selvenor.pc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.CommentDeatilAct;
import cn.selvenor.domain.Comment;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.Reply;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.question.AskAnswerAct;
import cn.selvenor.view.CircularImage;
import cn.selvenor.view.xlist.XListView;

import com.google.gson.Gson;

import util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentAct extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView listView;
    /**
     * This backing list is shared with the adapter; onResponse changes it and then calls
     * notifyDataSetChanged so the list redraws.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private CommentAdapter adapter;
    /**
     * The page number that the next loadComments call requests; onRefresh resets it to 1 and
     * onResponse advances it only when more items remain.
     */
    private int pageIndex = 1;
    private Comment selectedComment;
    /**
     * Taken from the app's current course in onCreate; loadComments reads its id, so it must be
     * set before the first refresh.
     */
    private Course course;
    private int replyItemCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        this.course = App.getInstance().currentCourse;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_my_comment);

        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        listView = (XListView) findViewById(R.id.list_order);

        listView.setEmptyView(findViewById(R.id.comment_none_img));

        adapter = new CommentAdapter(context, comments);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter at the given position, so the
                // lookup goes through whichever adapter the list view actually exposes.
                selectedComment = (Comment) parent.getAdapter().getItem(position);
                Intent in = new Intent(context, CommentDeatilAct.class);
                // The detail screen receives the comment itself plus a Question built only from
                // the comment's title and question id.
                Question q = new Question();
                q.setTitle(selectedComment.title);
                q.setqId(selectedComment.qustionid);
                in.putExtra("question", q);
                in.putExtra("comment", selectedComment);
                // The static flag is cleared before the detail screen starts, so that screen reads
                // it as false for this launch.
                AskAnswerAct.fromAskAnswer = false;
                startActivity(in);
            }
        });
        // Load-more stays off until a response shows that the server has more items than are
        // loaded.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_menu_btn) onBackPressed();
    }

    private void loadComments() {
        // Sends the session id and uid of the stored user, the current pageIndex and a fixed page
        // size of 10; onResponse handles the reply, and the loading indicator is shown in the
        // meantime.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("courseid", "" + course.getCourseId());
        params.put("uid", App.getUser(context).getUid());
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "10");
        request("https://api.courses.example/App/mycomment.ashx", params);
        showLoading();
    }

    @Override
    protected void onResponse(JSONObject json, int requestType) {
        super.onResponse(json, requestType);
        // count is compared with the loaded total below, not with this page's size; a missing
        // field reads as 0 and is handled as an empty result.
        int count = json.optInt("count");
        if (count > 0) {
            JSONArray ja = json.optJSONArray("list");
            if (ja != null) {
                int length = ja.length();
                // Page 1 replaces the list and later pages append to it; a count of 0 on page 1
                // empties it (below).
                if (1 == pageIndex) comments.clear();
                // Elements are read from last to first, so each page is added in the reverse of
                // the order the server sent it.
                for (int i = length - 1; i >= 0; i--) {
                    Comment comment = new Gson().fromJson(ja.optJSONObject(i).toString(), Comment.class);
                    comments.add(comment);
                }
            }
            refreshFinished();
            adapter.notifyDataSetChanged();

            // 还有下一页时页码前移一页
            if (count > comments.size()) {
                listView.setPullLoadEnable(true);
                pageIndex++;
            } else {
                listView.setPullLoadEnable(false);
            }
        } else {
            // On later pages an empty result leaves the comments already loaded in place.
            if (1 == pageIndex) {
                comments.clear();
            }
            refreshFinished();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 回复item布局
     *
     * @param layout
     * @param photo
     * @param content
     */
    private void addReplyView(LinearLayout layout, String photo, String content) {

        // item
        LinearLayout item = new LinearLayout(context);
        // Builds one horizontal row: a 35 by 35 dp avatar inside a RelativeLayout, then a single
        // line of grey text centred vertically, with a 10 dp top margin separating the row from
        // the one above.
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(itemLp);
        LinearLayout.LayoutParams itemRoot = (android.widget.LinearLayout.LayoutParams) item.getLayoutParams();
        itemRoot.topMargin = dpToPx(this, 10);
        item.setLayoutParams(itemRoot);
        item.setOrientation(LinearLayout.HORIZONTAL);

        // 发表回复人头像
        RelativeLayout userLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams userLp = new LinearLayout.LayoutParams(dpToPx(this, 35), dpToPx(this, 35));
        userLayout.setLayoutParams(userLp);

        // 头像
        CircularImage userImage = new CircularImage(context);
        LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(dpToPx(this, 35), dpToPx(this, 35));
        userImage.setLayoutParams(infoLp);
        LinearLayout.LayoutParams userImageLp = (LinearLayout.LayoutParams) userImage.getLayoutParams();

        userImage.setLayoutParams(userImageLp);

        if (userImage.getDrawable() == null) {

            if (photo != null) {
                userImage.setUrl(photo);
            } else {
                // A null photo URL falls back to the bundled no-avatar image.
                userImage.setImageResource(R.drawable.ask_answer_noavatar_middle);
            }
        }

        // 回复内容
        TextView content_txt = new TextView(context);
        LinearLayout.LayoutParams content_Lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        content_txt.setLayoutParams(content_Lp);
        LinearLayout.LayoutParams content_txtRoot = (LinearLayout.LayoutParams) content_txt.getLayoutParams();
        content_txtRoot.gravity = Gravity.CENTER;
        content_txtRoot.leftMargin = dpToPx(this, 10);
        content_txt.setGravity(Gravity.CENTER_VERTICAL);
        content_txt.setSingleLine(true);
        content_txt.setText("那么问题就来了");
        content_txt.setTextColor(Color.parseColor("#9d9d9d"));
        content_txt.setLayoutParams(content_txtRoot);

        if (content != null) {
            content_txt.setText(content);
        }

        userLayout.addView(userImage);

        item.addView(userLayout);
        item.addView(content_txt);

        layout.addView(item);

    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel; at density 1.5, 35 dp gives 35 ×
     * 1.5 + 0.5 = 53, and 10 dp gives 15.5, which truncates to 15.
     */
    private int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one started the request, and
     * stamps the current time as the last refresh time.
     */
    private void refreshFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    public void onRefresh() {
        // pageIndex must be reset before loadComments, because the request reads it when it builds
        // its parameters.
        pageIndex = 1;
        loadComments();
        replyItemCount = 0;
    }

    @Override
    public void onLoadMore() {
        loadComments();
    }

    public class CommentAdapter extends ArrayAdapter<Comment> {

        public CommentAdapter(Context context, List<Comment> comments) {
            super(context, 0, comments);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_my_comment, null);
                holder.avatar = (CircularImage) view.findViewById(R.id.userphoto);
                holder.replyContainer = (LinearLayout) view.findViewById(R.id.add_reply);
                holder.replyDivider = view.findViewById(R.id.add_reply_line);
                holder.petName = (TextView) view.findViewById(R.id.petname);
                holder.titleText = (TextView) view.findViewById(R.id.title);
                holder.contentText = (TextView) view.findViewById(R.id.content);
                holder.addTimeText = (TextView) view.findViewById(R.id.addtime);
                holder.replyCountText = (TextView) view.findViewById(R.id.reply_replyCount);
                holder.replyAllText = (TextView) view.findViewById(R.id.reply_replyAll);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            Comment c = getItem(position);

            holder.avatar.setUrl(c.userphoto);
            holder.replyContainer.setVisibility(View.VISIBLE);
            // The reply rows are cleared first because a recycled view still holds the replies of
            // the comment it showed before.
            holder.replyContainer.removeAllViews();

            int shownReplies = 0;

            if (c.reply == null || c.reply.size() <= 0) {
                holder.replyCountText.setText("0");
                holder.replyAllText.setText("查看全部回复");
                holder.replyDivider.setVisibility(View.GONE);
            } else {
                holder.replyCountText.setText("" + c.reply.size());
                holder.replyAllText.setText("查看全部" + c.reply.size() + "条回复");
                holder.replyDivider.setVisibility(View.VISIBLE);
                // 最多显示三条回复
                for (Reply reply : c.reply) {
                    // The reply text is the replier's nickname, a colon, and the content parsed as
                    // HTML twice: the first pass turns escaped entities back into markup and the
                    // second interprets that markup, and joining the result into a string keeps
                    // only plain text.
                    addReplyView(holder.replyContainer, reply.reply_userphoto, reply.reply_petname + ":" + Html.fromHtml(Html.fromHtml(reply.reply_content).toString()));
                    shownReplies++;
                    // The loop breaks after the third reply or after the last one, so five replies
                    // show three rows and two replies show two.
                    if (shownReplies > 2 || shownReplies == c.reply.size()) {
                        break;
                    }
                }
                replyItemCount++;
            }

            holder.petName.setText(c.petname);
            holder.titleText.setText(c.title);

            // The comment body gets the same double HTML parse and is prefixed with two full-width
            // spaces as a first-line indent.
            holder.contentText.setText("　　" + Html.fromHtml(Html.fromHtml(c.content).toString()));
            holder.addTimeText.setText(c.addtime);
            return view;
        }

        class ViewHolder {
            CircularImage avatar;
            LinearLayout replyContainer;
            View replyDivider;
            TextView petName;
            TextView titleText;
            TextView contentText;
            TextView addTimeText;
            TextView replyCountText;//回复数
            TextView replyAllText;//查看全部xx条回复
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }
}
