/*
 * Lists the comments on the current question, fetched from the server. Tapping one opens a detail
 * screen; the push button gets new comment text and posts it. Requests are tagged: 1 loads the
 * list and 2 pushes a comment. The push reply starts a fresh load so the new comment appears. The
 * shared App instance supplies the current course and question for every request, and receives the
 * tapped comment for the detail screen.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Comment;
import cn.selvenor.main.BaseActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 一道试题的问答：这道题的提问（从服务器读取），提问后发到服务器，点问题看详情与回复 */
public class AskAnswerAct extends BaseActivity {

	/** 从问答进入评论详情时为 true（当前试题即问答的试题），从"我的评论"进入时为 false */
	public static boolean fromAskAnswer;
	/**
	 * Base shared by the list and push endpoints.
	 */
	private static final String HOST = "http://api.exam-app.example/App/";
	/**
	 * Kept parallel to adapter: entry i backs display row i, so a click position indexes straight
	 * into it.
	 */
	private final List<Comment> comments = new ArrayList<Comment>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_ask_answer);
		// Set again on every open, whatever earlier screens left in it.
		fromAskAnswer = true;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.ask_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				App.getInstance().currentComment = comments.get(position);
				startActivity(new Intent(context, AskAnswerDetailAct.class));
			}
		});
		findViewById(R.id.ask_push).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, PushCommentAct.class), 1);
			}
		});
		// Initial load uses tag 1, the list branch of onResponse.
		request(HOST + "questioncomment.ashx", params(), 1);
	}

	private Map<String, String> params() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("sessionid", App.getUser(this).getSessionid());
		p.put("uid", App.getUser(this).getUid());
		p.put("courseid", String.valueOf(App.getInstance().currentCourse.getCourseId()));
		p.put("qid", App.getInstance().currentQuestion.getqId());
		return p;
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		// Tag 2 is the push reply; its body is ignored and the list is reloaded with tag 1.
		if (tag == 2) {
			request(HOST + "questioncomment.ashx", params(), 1);
			return;
		}
		// Both collections are cleared together so the row-to-comment mapping stays aligned.
		comments.clear();
		adapter.clear();
		JSONArray list = json.optJSONArray("list");
		// A missing "list" leaves the screen empty instead of failing.
		for (int i = 0; list != null && i < list.length(); i++) {
			Comment c = new Gson().fromJson(list.optJSONObject(i).toString(), Comment.class);
			comments.add(c);
			// Row text is the content plus the reply count. For example, content "Why B?" with 3
			// replies shows "Why B?（3条回复）".
			adapter.add(c.content + "（" + c.reply.size() + "条回复）");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A fresh map from params() gives the push the same session, course and question ids;
			// the nickname and content are then added.
			Map<String, String> p = params();
			p.put("nickname", App.getUser(this).getNickname());
			p.put("content", data.getStringExtra("content"));
			request(HOST + "pushcomment.ashx", p, 2);
		}
	}
}
