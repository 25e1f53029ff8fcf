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
import cn.selvenor.domain.Reply;
import cn.selvenor.main.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 一道试题的问答：我提的问题，点问题看详情与回复 */
public class AskAnswerAct extends BaseActivity {

	public static boolean questionSet, fromAskAnswer;
	private static final Map<String, List<Comment>> asked = new HashMap<String, List<Comment>>();
	private List<Comment> comments;
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_ask_answer);
		questionSet = true;
		fromAskAnswer = true;
		String qid = App.getInstance().currentQuestion.getqId();
		if (!asked.containsKey(qid)) {
			asked.put(qid, new ArrayList<Comment>());
		}
		comments = asked.get(qid);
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
		refresh();
	}

	private void refresh() {
		adapter.clear();
		for (Comment c : comments) {
			adapter.add(c.content + "（" + c.reply.size() + "条回复）");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Comment c = new Comment();
			c.petname = App.getUser(this).getNickname();
			c.content = data.getStringExtra("content");
			c.addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			c.reply = new ArrayList<Reply>();
			comments.add(0, c);
			refresh();
		}
	}
}
