/*
 * Course purchase list: the courses come either from the exam extra, which holds the server's JSON
 * text, or from a request for the selected exam's category. Both sources are parsed by onResponse.
 * Picking a course opens EightExamBuyVip for that course, and its result is passed on as this
 * screen's result.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Vip;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleBackFragment;

/**
 * 课程购买列表：extra exam 为某考试的课程列表（getcoursebycategory_v3 的应答 JSON 文本）；没有时取当前考试
 * 的课程。选中课程后进入会员时段购买 EightExamBuyVip，其结果交回给打开者。
 */
public class PackageListAct extends BaseActivity {
	private final ArrayList<Vip> courses = new ArrayList<Vip>();
	private VipAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.activity_exam_type_list);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle("购买课程");
		((TextView) findViewById(R.id.top_title)).setText("请选择您要购买的课程");
		findViewById(R.id.bottom_title).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(R.id.list_exam);
		adapter = new VipAdapter(context, R.layout.item_select_unit, courses);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes courses directly, since the adapter shows that same list.
				startActivityForResult(new Intent(context, EightExamBuyVip.class).putExtra("vip", courses.get(position)), 0);
			}
		});
		String exam = getIntent().getStringExtra("exam");
		if (exam != null) {
			try {
				// Passes the JSON from the extra through the same parser as a server reply, so
				// both sources fill the list the same way.
				onResponse(new JSONObject(exam), 0);
			} catch (Exception e) {
				// If the extra is not valid JSON, the list stays empty and no request is made.
				e.printStackTrace();
			}
		} else if (MainAct.selectedExam != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("categoryid", MainAct.selectedExam.getId());
			request("http://api.example/App/getcoursebycategory_v3.ashx", params);
		}
	}

	@Override
	protected void onResponse(JSONObject json, int tag) {
		// Only the id and title of each course are read; a missing courselist leaves the list
		// unchanged.
		JSONArray list = json.optJSONArray("courselist");
		for (int i = 0; list != null && i < list.length(); i++) {
			Vip vip = new Vip();
			vip.setCourseid(list.optJSONObject(i).optString("id"));
			vip.setCoursename(list.optJSONObject(i).optString("title"));
			courses.add(vip);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes on whatever result came back, including cancels, but does not finish. The opener
		// receives the last result set here when this screen closes.
		setResult(resultCode, data);
	}
}
