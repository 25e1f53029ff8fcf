/*
 * Lists the user's study history, one row per course, study type and day, taken from a single
 * server request made when the screen opens. Known video study types are shown by name, and other
 * types are shown with their code. When the showVideoHistory extra is set, both the title and the
 * list are limited to the video types.
 */
package cn.selvenor.main;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.selvenor.App;
import cn.selvenor.R;
import util.DateUtils;

/** 学习记录：各课程、各学习类型每天的学习时间；extra showVideoHistory 只列视频部分 */
public class StudyHistoryAct extends BaseActivity {
	/** 视频的学习类型及其名称 */
	private static final Map<String, String> VIDEO_TYPES = new HashMap<String, String>();
	static {
		// Only these type codes count as video. Adding a code here both names it and lets it
		// through the video-only filter.
		VIDEO_TYPES.put("14", "考点精讲");
		VIDEO_TYPES.put("18", "考前串讲");
		VIDEO_TYPES.put("23", "习题精讲");
		VIDEO_TYPES.put("25", "公开课直播");
		VIDEO_TYPES.put("26", "直播课堂");
	}

	/**
	 * Backing data for the adapter; each map holds the two lines of a row under the keys "what"
	 * and "when".
	 */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_study_history);
		((TextView) findViewById(R.id.act_study_history_title))
				.setText(getIntent().getBooleanExtra("showVideoHistory", false) ? "视频学习记录" : "学习记录");
		ListView list = (ListView) findViewById(R.id.act_study_history_list);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2, new String[] { "what", "when" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		list.setAdapter(adapter);
		// The empty view appears while rows is still empty, including before the response arrives.
		list.setEmptyView(findViewById(R.id.act_study_history_empty));
		HashMap<String, String> params = new HashMap<String, String>();
		// Identifies the user to the server with the stored session id and uid.
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		request("http://api.study.example/App/getstudyhistory.ashx", params, 0);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		// A missing "list" array is treated as empty, so the loop adds nothing and the empty view
		// stays.
		JSONArray list = json.optJSONArray("list");
		boolean videoOnly = getIntent().getBooleanExtra("showVideoHistory", false);
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			String type = VIDEO_TYPES.get(item.optString("type"));
			// In video-only mode, items whose type code is not in VIDEO_TYPES are skipped.
			if (videoOnly && type == null) {
				continue;
			}
			Map<String, String> row = new HashMap<String, String>();
			// Example: coursename "A" and type "14" give "A · 考点精讲", while an unknown type "7"
			// gives "A · 学习类型7".
			row.put("what", item.optString("coursename") + " · " + (type != null ? type : "学习类型" + item.optString("type")));
			row.put("when", "学习" + DateUtils.formatTimeDesc(item.optInt("seconds")) + "　" + item.optString("date"));
			// Rows are appended and never cleared, so each response adds to what is already
			// listed.
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}
}
