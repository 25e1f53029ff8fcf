/*
 * Loads the current course's unit list into a static list shared with the report screen, and
 * starts a unit's practice on tap. Tag 1 is the list load. Tag 2 is the paper load: its result is
 * parsed into App's testPaper and, if the paper has questions, QuestionAct opens. A "unitid"
 * launch extra, or a "pos" returned from the practice screen, starts that unit directly.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.TestPaper;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.questionnew.ReportActNew;

import adapter.UnitAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单元练习：打开时载入当前课程的单元列表（getUnitList() 供报告页选下一单元），点单元开始练习；
 * 报告页选的下一单元（pos 或 unitid）直接开始
 */
public class SelectUnitAct extends BaseActivity {

	/**
	 * Static and refilled in place, so getUnitList() and the adapter always see the same instance.
	 */
	private static List<Unit> unitList = new ArrayList<Unit>();
	private UnitAdapter adapter;

	public static List<Unit> getUnitList() {
		return unitList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_select_unit);
		// Takes ReportActNew out of knowledge mode, the reverse of KnowledgePointUnitAct.
		ReportActNew.knowledgeMode = false;
		ListView listView = (ListView) findViewById(R.id.list_unit);
		listView.setAdapter(adapter = new UnitAdapter(this, R.layout.item_select_unit, unitList, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openUnit(unitList.get(position));
			}
		});
		request("http://localapi.exam-app.example/App/getunitlist.ashx", courseParams(), 1);
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		if (tag == 1) {
			unitList.clear();
			unitList.addAll(new Gson().<List<Unit>>fromJson(String.valueOf(json.optJSONArray("list")),
					new TypeToken<List<Unit>>() {
					}.getType()));
			adapter.notifyDataSetChanged();
			// The unitid extra must be a serialized Integer. It is compared with each unit's id,
			// and every matching unit is opened.
			Integer openUnitId = (Integer) getIntent().getSerializableExtra("unitid");
			for (Unit unit : unitList) {
				if (openUnitId != null && openUnitId.equals(unit.getUnitid())) {
					openUnit(unit);
				}
			}
			// Tag 1 ends here; every other tag is treated as a paper load.
			return;
		}
		try {
			// The shared paper is replaced before the checks below, so even an empty paper stays
			// set.
			App.getInstance().testPaper = TestPaper.parse(json);
		} catch (JSONException e) {
			// An unparsable paper shows an error and leaves paperLoaded unchanged.
			showMessage(R.string.unknown_json);
			return;
		}
		if (App.getInstance().testPaper.getQuestionList().isEmpty()) {
			showMessage("当前章节暂无试题");
			return;
		}
		// paperLoaded is set only for a parsed paper with at least one question.
		App.getInstance().paperLoaded = true;
		Intent intent = new Intent(this, QuestionAct.class);
		intent.putExtra("fromLearnType", "2");
		intent.putExtra("learnType", "2");
		// Request code 1 lets a returned pos lead straight into the next unit.
		startActivityForResult(intent, 1);
	}

	/** 开始单元练习：载入（或续做）该单元的试卷 */
	private void openUnit(Unit unit) {
		// The chosen unit is stored in App before its paper is requested.
		App.getInstance().currentUnit = unit;
		HashMap<String, String> params = courseParams();
		params.put("videosource", "aly");
		params.put("unitid", String.valueOf(unit.getUnitid()));
		params.put("type", "2");
		request("http://localapi.exam-app.example/App/loadpaper/loadinit_v3.2.ashx", params, 2);
	}

	/**
	 * Session, user and course id shared by both requests. Each call builds a new map, so callers
	 * may add keys.
	 */
	private HashMap<String, String> courseParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(this).getSessionid());
		params.put("uid", App.getUser(this).getUid());
		params.put("courseid", String.valueOf(App.getInstance().currentCourse.getCourseId()));
		return params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.hasExtra("pos")) {
			// hasExtra already guarantees pos, so the default 0 is not used; the value must index
			// unitList.
			openUnit(unitList.get(data.getIntExtra("pos", 0)));
		}
	}
}
