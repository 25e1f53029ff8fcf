/*
 * Loads the current course's knowledge chapter list into a static list shared with other screens,
 * and opens a chapter's section screen on tap. Opening a chapter stores it in currentKnowledge and
 * passes its fields as extras. A "pos" extra on the launch intent, or a "pos" in the section
 * screen's result, opens that chapter directly; this lets the report screen move on to the next
 * chapter.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Knowledge;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.questionnew.ReportActNew;

import adapter.KnowledgeAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 考点练习：打开时载入当前课程的知识点章节列表（getKnowledgeList() 供报告页选下一章节），点章节进入其小节；
 * 报告页选的下一章节（pos）直接进入
 */
public class KnowledgePointUnitAct extends BaseActivity {

	/**
	 * Static so it outlives this activity. getKnowledgeList() exposes the same instance the
	 * adapter shows, and onResponse refills it in place rather than replacing it.
	 */
	private static List<Knowledge> knowledgeList = new ArrayList<Knowledge>();
	private static Knowledge currentKnowledge;
	private KnowledgeAdapter adapter;

	public static List<Knowledge> getKnowledgeList() {
		return knowledgeList;
	}

	public static Knowledge getCurrentKnowledge() {
		return currentKnowledge;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_select_unit);
		// Puts ReportActNew into knowledge mode; SelectUnitAct sets the flag back to false.
		ReportActNew.knowledgeMode = true;
		ListView listView = (ListView) findViewById(R.id.list_unit);
		// The adapter wraps the static list itself, so refilling the list and calling
		// notifyDataSetChanged updates the view.
		listView.setAdapter(adapter = new KnowledgeAdapter(this, R.layout.item_select_unit, knowledgeList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(this).getSessionid());
		params.put("uid", App.getUser(this).getUid());
		params.put("courseid", String.valueOf(App.getInstance().currentCourse.getCourseId()));
		request("http://localapi.exam-app.example/app/showknowpoint/getnodelist.ashx", params, 1);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		knowledgeList.clear();
		// The "list" array is turned back into text and parsed by Gson into Knowledge objects.
		knowledgeList.addAll(new Gson().<List<Knowledge>>fromJson(String.valueOf(json.optJSONArray("list")),
				new TypeToken<List<Knowledge>>() {
				}.getType()));
		adapter.notifyDataSetChanged();
		// A launch pos is used only if it falls inside the loaded list: -1 means none, and pos 3
		// with 2 chapters is ignored.
		int openPos = getIntent().getIntExtra("pos", -1);
		if (openPos >= 0 && openPos < knowledgeList.size()) {
			open(openPos);
		}
	}

	/**
	 * Sends the chapter both as whole JSON and as separate fields, with request code 1 so a
	 * returned pos can open the next chapter.
	 */
	private void open(int pos) {
		Knowledge k = knowledgeList.get(pos);
		currentKnowledge = k;
		Intent intent = new Intent(this, KnowledgePointUnitSectionAct.class);
		intent.putExtra("learnType", "17");
		intent.putExtra("Knowledgelist", new Gson().toJson(k));
		intent.putExtra("title", k.getNodeName());
		intent.putExtra("kpcount", k.getKpcount());
		intent.putExtra("chlidcount", k.getChlidcount());
		intent.putExtra("unitid", k.getNodeId());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned position is passed straight to open(), so it must index the current list.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra("pos")) {
			open(data.getIntExtra("pos", 0));
		}
	}
}
