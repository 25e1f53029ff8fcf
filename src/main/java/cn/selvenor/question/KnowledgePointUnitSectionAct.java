/*
 * Lists the sections of one knowledge unit and lets the user open a section's exam points or start
 * a unit test. Intent extras are read in onCreate, and the unit arrives as JSON that Gson turns
 * into a Knowledge whose child list backs the list adapter. Tapping a row fetches that section's
 * exam points and starts KnowledgeExaminationPointAct for a result; the mastered count that comes
 * back is added into the matching row. The test button checks the last paper and then calls
 * loadPaper, whose reply comes back through onResponse with tag 1. The parsed paper is stored on
 * the App singleton before the question screen starts, and that screen depends on this shared
 * state.
 */
package cn.selvenor.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.ExaminationPoint;
import cn.selvenor.domain.Knowledge;
import cn.selvenor.domain.TestPaper;
import cn.selvenor.domain.TestPaperNew;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleHomeFragment;
import cn.selvenor.questionnew.QuestionActNew;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import util.ApiRequest;
import util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgePointUnitSectionAct extends BaseActivity {

	/**
	 * Parsed from knowledgeJson. Its child list is the adapter's backing list, so changing those
	 * objects in place shows up after notifyDataSetChanged.
	 */
	private Knowledge knowledge;
	private String knowledgeJson;
	private String title;
	private String chapterCount;
	private String knowledgePointCount;
	private ListView listView;
	private KnowledgeUnitAdapter adapter;
	private TextView testButton;
	private TextView leftText;
	private TextView rightText;
	private TextView noDataText;
	private Knowledge selectedKnowledge;
	private String unitId;
	/**
	 * Read from App.currentCourse once, at creation. checkLastPaper and loadPaper call course
	 * directly, while courseId stays null when no course is set.
	 */
	private Course course;
	private String courseId;
	
	private String learnType;

	private TestPaper testPaper;
	/**
	 * Both startActivityForResult calls use this same code, so onActivityResult cannot tell which
	 * screen returned. It matches rows by nodeid instead.
	 */
	private final int requestCode = 1;
	/**
	 * Reused between taps and cleared on each successful reply, so points from an earlier section
	 * do not pile up.
	 */
	private List<ExaminationPoint> examinationPoints = new ArrayList<ExaminationPoint>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		// Must run before initViews, which uses title, the counts and knowledge.getChildlist().
		readIntentExtras(getIntent());
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			learnType = intent.getStringExtra("learnType");
			knowledgeJson = intent.getStringExtra("Knowledgelist");
			title = intent.getStringExtra("title");
			knowledgePointCount = intent.getStringExtra("kpcount");
			chapterCount = intent.getStringExtra("chlidcount");
			Gson gson = new Gson();
			// initViews calls knowledge.getChildlist() without a check, so this extra must hold a
			// parseable unit.
			knowledge = gson.fromJson(knowledgeJson, Knowledge.class);
			unitId = intent.getStringExtra("unitid");

			course = App.getInstance().currentCourse;
			if (course != null) {
				courseId = String.valueOf(course.getCourseId());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent carries "count", the number of newly mastered points, and "nodeid".
		// For example, a row showing masterkpcount "3" that gets count 2 becomes "5".
		// masterkpcount must be a numeric string, or parseInt throws.
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			int masterCnt = data.getIntExtra("count", 0);
			String nodeId = data.getStringExtra("nodeid");
			int count = listView.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				Knowledge knowledge = (Knowledge) listView.getAdapter().getItem(i);
				// Only the first row with a matching node is updated.
				if (knowledge.getNodeId().equals(nodeId)) {
					String mk = knowledge.getMasterkpcount();
					knowledge.setMasterkpcount((Integer.parseInt(mk) + masterCnt) + "");
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					break;
				}
			}
			// Passes the result on unchanged to this screen's own caller. When "pos" is present,
			// this screen also closes, so the result moves up one more level.
			setResult(resultCode, data);
			if (data.hasExtra("pos"))
				finish();
		}
	}

	private void initViews() {
		setContentView(R.layout.activity_select_knowledgepoint_unit);

		// A blank title, or the literal text "null", leaves the title fragment as it is.
		if (TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
		} else {
			((TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle(title);
		}

		leftText = (TextView) findViewById(R.id.point_left_txt);
		leftText.setText("共" + chapterCount + "节");
		rightText = (TextView) findViewById(R.id.point_right_txt);
		rightText.setText(knowledgePointCount + "个考点");

		listView = (ListView) findViewById(R.id.list_unit);

		testButton = (TextView) findViewById(R.id.text_unit_test);
		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLastPaper();
			}
		});
		// context comes from BaseActivity.
		adapter = new KnowledgeUnitAdapter(context, R.layout.item_select_unit, knowledge.getChildlist());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Knowledge knowledge = (Knowledge) parent.getItemAtPosition(position);
				KnowledgePointUnitSectionAct.this.selectedKnowledge = knowledge;
				openKnowledgePointList(selectedKnowledge.getNodeId(), selectedKnowledge.getNodeName());
			}
		});
		noDataText = (TextView) findViewById(R.id.select_unit_no_data);
	}

	/**
	 * Asks the server for the unit's last paper with type "2". Only errcode 0 leads to loadPaper;
	 * any other code does nothing. When the paperid is not "0", DateUtils.isRepeatedClick can drop
	 * the call. A network error shows the no-questions message.
	 */
	private void checkLastPaper() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("courseid", String.valueOf(course.getCourseId()));
		params.put("unitid", unitId);
		params.put("type", "2");

		ApiRequest.send("http://api.exam-app.example/App/getlastpaper.ashx", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int errcode = json.optInt("errcode");
					if (errcode == 0) {
						String paperid = json.optString("paperid");
						if (paperid.equals("0")) {
							loadPaper();
						} else {
							if (DateUtils.isRepeatedClick() == true) {
								return;
							}
							loadPaper();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				KnowledgePointUnitSectionAct.this.showMessage("当前章节暂无试题");
				error.printStackTrace();
			}
		});
	}

	/**
	 * MainAct.fetchCourses picks the endpoint: type "31" for the new paper format, or type "2" for
	 * the older one. Both use tag 1, so onResponse handles either reply.
	 */
	private void loadPaper() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("courseid", String.valueOf(course.getCourseId()));
		params.put("videosource", "aly");
		if (MainAct.fetchCourses) {
			params.put("unitid", unitId);
			params.put("type", "31");
			String url = "http://localapi.exam-app.example/App/loadpaper/loadnewpaper.ashx";
			request(url, params, 1);
		} else {
			params.put("unitid", unitId);
			params.put("type", "2");
			String url = "http://localapi.exam-app.example/App/loadpaper/loadinit_v3.2.ashx";
			request(url, params, 1);
		}
	}

	private void openKnowledgePointList(final String nodeid, final String knowledgePointName) {
		String url = "http://localapi.exam-app.example/app/showknowpoint/getknowpointlist.ashx";
		// Each branch of the reply must call dismissLoading, or the loading indicator stays up.
		showLoading("页面加载中.....");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", App.getUser(context).getSessionid());
		params.put("uid", App.getUser(context).getUid());
		params.put("courseid", courseId);
		params.put("nodeid", nodeid);
		ApiRequest.send(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errcode = jsonObject.optInt("errcode");
					String errmsg = jsonObject.optString("errmsg");
					if (errcode == 0) {
						examinationPoints.clear();
						// getJSONArray throws if "list" is missing. The catch below then shows
						// no_data.
						JSONArray array = jsonObject.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							String strJson = array.optJSONObject(i).toString();
							if (array.optJSONObject(i).optString("NodeId") != null) {
								ExaminationPoint examinationPoint = new Gson().fromJson(strJson, ExaminationPoint.class);
								examinationPoints.add(examinationPoint);
							}
						}
						Intent intent = new Intent(context, KnowledgeExaminationPointAct.class);
						// The points go to the next screen as a JSON string, not as objects.
						intent.putExtra("ExaminationPoinlist", new Gson().toJson(examinationPoints));
						intent.putExtra("title", title);
						intent.putExtra("point", knowledgePointName);
						intent.putExtra("nodeid", nodeid);
						intent.putExtra("learnType", learnType);
						// Dismissed after the start call, so the indicator stays up until the next
						// screen has been requested.
						startActivityForResult(intent, KnowledgePointUnitSectionAct.this.requestCode);
						dismissLoading();
					} else {
						dismissLoading();
						showMessage(errmsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissLoading();
					showMessage(R.string.no_data);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showMessage(R.string.network_error);
				dismissLoading();
			}
		});
	}

	@Override
	protected void onResponse(JSONObject jsonObject, int tag) {
		if (tag == 1) {
			try {
				// The flag is read again here. The parser therefore matches the endpoint only if
				// the flag has not changed while the request was in flight.
				if (MainAct.fetchCourses) {
					App app = App.getInstance();
					app.testPaperNew = TestPaperNew.parse(jsonObject);
					if (app.testPaperNew != null && app.testPaperNew.getQuestionList().size() > 0) {
						Intent intent = new Intent(context, QuestionActNew.class);
						intent.putExtra("isAnalysisMode", false);
						intent.putExtra("learnType", "31");
						Unit unit = new Unit();
						// unitId must be an integer string. NumberFormatException is not caught by
						// the JSONException handler below.
						unit.setUnitid(Integer.valueOf(unitId));
						App.getInstance().currentUnit = unit;
						this.startActivity(intent);
					} else {
						showMessage("当前章节暂无试题");
					}
				} else {
					// Stored on App so the question screen can read it. paperLoaded is set only
					// when the paper has at least one question.
					App.getInstance().testPaper = TestPaper.parse(jsonObject);
					testPaper = App.getInstance().testPaper;
					if (testPaper != null && testPaper.getQuestionList().size() > 0) {
						App.getInstance().paperLoaded = true;
						Intent intent = new Intent(context, QuestionAct.class);
						intent.putExtra("fromLearnType", learnType);
						intent.putExtra("learnType", "2");
						// Started for a result, so what it returns comes back through
						// onActivityResult.
						startActivityForResult(intent, requestCode);
					} else {
						showMessage("当前章节暂无试题");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showMessage(R.string.unknown_json);
			}
		}
	}

	/**
	 * Builds rows from the Knowledge list. getView reuses a recycled row by reading the ViewHolder
	 * stored in its tag, so findViewById runs only when a row is first inflated.
	 */
	public class KnowledgeUnitAdapter extends ArrayAdapter<Knowledge> {

		int layoutResId;

		public KnowledgeUnitAdapter(Context context, int textViewResourceId, List<Knowledge> objects) {
			super(context, textViewResourceId, objects);
			layoutResId = textViewResourceId;
		}

		class ViewHolder {
			TextView titleView;
			TextView countView;
			TextView masteryView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View item;
			if (convertView == null) {
				holder = new ViewHolder();
				item = View.inflate(KnowledgePointUnitSectionAct.this.context, R.layout.item_knowledgepoint, null);
				holder.titleView = (TextView) item.findViewById(R.id.knowledge_lbl_title);
				holder.countView = (TextView) item.findViewById(R.id.lbl_test);
				holder.masteryView = (TextView) item.findViewById(R.id.lbl_hlod);
				item.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				item = convertView;
			}
			Knowledge knowledge = getItem(position);
			holder.titleView.setText(knowledge.getNodeName().trim());
			holder.countView.setText("考点" + knowledge.getKpcount() + "个");
			// Shows mastered over total, for example "5/12". onActivityResult changes the first
			// number.
			holder.masteryView.setText("掌握：" + knowledge.getMasterkpcount() + "/" + knowledge.getKpcount());

			return item;
		}
	}
}
