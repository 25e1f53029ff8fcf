/*
 * Shows the answer report for one submitted paper. On creation it requests the paper record by the
 * id passed in the intent. Only when the response arrives does it parse the record into the paper
 * field, fill the progress ring, time and counts, and refresh the numbered grid; the grid adapter
 * reads the same field, so it shows nothing until that load succeeds. Grid taps, the sub-question
 * dialog and the explanation buttons all put a paper into App's currentPaper before starting
 * QuestionActNew in analysis mode. A list below suggests other units or knowledge points, chosen
 * by the static knowledgeMode flag.
 */
package cn.selvenor.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import adapter.KnowledgeAdapter;
import adapter.UnitAdapter;
import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.util.LearnTypeUtils;
import cn.selvenor.domain.Knowledge;
import cn.selvenor.domain.QuestionNew;
import cn.selvenor.domain.TestPaperNew;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.question.KnowledgePointUnitAct;
import cn.selvenor.question.SelectUnitAct;
import cn.selvenor.view.CircleProgressView;
import cn.selvenor.view.ReportGridView;

import util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportActNew extends BaseActivity implements View.OnClickListener,
		QuestionDialog.OnQuestionClickListener {

	private CircleProgressView progressView;
	private ReportGridView gridView;
	private ListView listView;
	private QuestionGridAdapter gridAdapter;
	/**
	 * Static and shared by every instance; it is read once in initViews to choose between
	 * knowledge-point and unit suggestions, so it must be set before this activity is created.
	 */
	public static boolean knowledgeMode = false;
	/**
	 * Null until the report response parses; the adapter checks for null, and grid clicks can only
	 * happen once the grid has cells.
	 */
	private TestPaperNew paper;
	private Unit unit;
	/**
	 * Counts from the report keyed "totalnum", "rightnum" and "wrongnum"; it stays null until the
	 * report is bound, which the wrong-explanation click uses to tell whether the report has
	 * arrived.
	 */
	Map<String, Integer> studyStatus;
	private String paperId;
	private String learnType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The report request is issued here, before initViews sets the layout that bindReportData
		// later fills.
		initData();
		initViews();
	}

	private void initData() {
		App.addActivity(this);
		paperId = getIntent().getStringExtra("reportPaperId");
		learnType = getIntent().getStringExtra("learnType");
		// Used only to build the unitid request parameter through LearnTypeUtils.
		unit = App.getInstance().currentUnit;
		loadReport(paperId);
	}
	
	private void initViews() {
		setContentView(R.layout.activity_question_reportnew);

		progressView = (CircleProgressView) findViewById(R.id.report_circle_progress_view);

		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this); // back
		findViewById(R.id.view_error_explain).setOnClickListener(this);
		findViewById(R.id.view_all_explain).setOnClickListener(this);
		findViewById(R.id.lay_toact_show_error).setOnClickListener(this);

		gridView = (ReportGridView) findViewById(R.id.reportGridView);
		gridAdapter = new QuestionGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int pos,
					long id) {
				// pos indexes the paper's question list directly, matching the size returned by
				// the adapter's getCount.
				QuestionNew qn = paper.getQuestionList().get(pos);
				// Struct 2 marks a compound question: the dialog lists its sub-questions and a
				// choice comes back through onSubquestionSelected. Any other question opens
				// straight at sub-question 0.
				if (qn.getStruct() == 2) {
					// 复合题
					QuestionDialog dialog = new QuestionDialog(ReportActNew.this, qn,
							false, true);
					dialog.position = pos;
					dialog.setOnQuestionClickListener(ReportActNew.this);
					dialog.show();
				} else {
					// The paper is handed over through App's shared currentPaper field, not as an
					// intent extra.
					App.getInstance().currentPaper = paper;
					Intent intent = new Intent(ReportActNew.this, QuestionActNew.class);
					intent.putExtra("isAnalysisMode", true);
					intent.putExtra("learnType", learnType);
					intent.putExtra("question_index", pos);
					intent.putExtra("subquestion_index", 0);
					startActivity(intent);
				}
			}
		});

		listView = (ListView) findViewById(R.id.listView_activity_question_report);
		listView.setFocusable(false);

		BaseAdapter adapter;
		if (knowledgeMode) {
			// Copies the list so that removing the current item leaves the list held by
			// KnowledgePointUnitAct unchanged.
			List<Knowledge> kList = new ArrayList<Knowledge>(
					KnowledgePointUnitAct.getKnowledgeList());
			// Removes the current knowledge point from the suggestions; if it is not in the list,
			// nothing changes.
			if (!kList.isEmpty()) {
				kList.remove(KnowledgePointUnitAct.getCurrentKnowledge());
			}
			adapter = new KnowledgeAdapter(context, R.layout.item_select_unit, kList);
		} else {
			List<Unit> uList = new ArrayList<Unit>(SelectUnitAct.getUnitList());
			if (!uList.isEmpty()) {
				uList.remove(App.getInstance().currentUnit);
			}
			adapter = new UnitAdapter(this, R.layout.item_select_unit, uList, true);
		}

		View layoutPractice = findViewById(R.id.layoutPractice_activity_question_report);
		// With nothing left to suggest, for example when the only unit was the current one and was
		// removed, the whole practice section is hidden and no item listener is set.
		if (adapter.isEmpty()) {
			layoutPractice.setVisibility(View.GONE);
		} else {
			layoutPractice.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Integer unitid;
					Object obj = parent.getItemAtPosition(position);
					// A unit suggestion opens SelectUnitAct with that unit's id and closes the
					// report.
					if (obj instanceof Unit) {
						unitid = ((Unit) obj).getUnitid();
						Intent intent = new Intent(context, SelectUnitAct.class);
						intent.putExtra("unitid", unitid);
						startActivity(intent);
						finish();
					} else if (obj instanceof Knowledge) {
						Knowledge k = (Knowledge) obj;
						// The adapter holds a filtered copy whose positions are shifted, so the
						// original index is found by reference in KnowledgePointUnitAct's list; if
						// the item is not found, pos stays 0. Example: list [A, B, C] with B
						// current, tapping C at adapter position 1 gives pos 2.
						int pos = 0;
						for (int i = 0; i < KnowledgePointUnitAct.getKnowledgeList().size(); i++) {
							if (k == KnowledgePointUnitAct.getKnowledgeList().get(i)) {
								pos = i;
								break;
							}
						}
						Intent intent = new Intent(context, KnowledgePointUnitAct.class);
						intent.putExtra("pos", pos);
						startActivity(intent);
						finish();
					}
				}
			});
		}

	}

	private void bindReportData() {
		// Accuracy types animate the ring to the rounded percentage: "87.5%" strips to "87.5", the
		// ring goes to 88 and the centre text shows "87.5".
		if (LearnTypeUtils.isAccuracyType(learnType)) {
			progressView.setTextType("正确率");
			String s = paper.getCurrentaccuracy().replace("%", "");
			// An empty string after stripping "%" would make Float.valueOf throw, so it falls back
			// to "0".
			if (TextUtils.isEmpty(s)) {
				s = "0";
			}
			progressView.startAnimationWithCenterText(
					Math.round(Float.valueOf(s)), "%",
					s);
		} else {
			progressView.setTextType("分数");
			String s = paper.getCurrentaccuracy().replace("%", "");
			if (TextUtils.isEmpty(s)) {
				s = "0";
			}
			// In score mode the number from currentaccuracy is added to the subjective-question
			// score: "60" plus 15.5 shows 75.5 as formatted by formatNumber, while the ring
			// progress stays 0.
			double p = paper.getStudyedSubjectScore();
			double d = Double.valueOf(s) + p;
			progressView.startAnimationWithCenterText(0, "分",
					DateUtils.formatNumber(d));
		}
		progressView.setFocusable(true);
		progressView.setFocusableInTouchMode(true);
		progressView.requestFocus();

		((TextView) findViewById(R.id.lyt_question_time))
				.setText(DateUtils.formatTime((int) paper.getWastetime()));

		studyStatus = paper.getStudyedStatus();
		((TextView) findViewById(R.id.lbl_right_number)).setText(String
				.valueOf(studyStatus.get("totalnum")) + "道");

		// The grid's count comes from paper, so this refresh makes the numbered cells appear.
		gridAdapter.notifyDataSetChanged();

		((TextView) findViewById(R.id.unit_name))
				.setText(paper.getUnitname());
		StringBuffer time = new StringBuffer();
		time.append(paper.getHandintime()).append(
				"（" + DateUtils.formatTimeDesc((int) paper.getWastetime()) + "）");
		((TextView) findViewById(R.id.submit_time)).setText(time.toString());

		((TextView) findViewById(R.id.lbl_right_error_number))
				.setText("答对" + String.valueOf(studyStatus.get("rightnum")) + "道 错误"
						+ String.valueOf(studyStatus.get("wrongnum")) + "道");
	}

	/**
	 * Shared request parameters: the user, course and unit all come from App state, so these must
	 * already be set when the screen opens.
	 */
	private HashMap<String, String> buildRequestParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sessionid", App.getUser(this).getSessionid());
		map.put("uid", App.getUser(this).getUid());
		map.put("courseid",
				String.valueOf(App.getInstance().currentCourse.getCourseId()));
		map.put("unitid", LearnTypeUtils.getUnitId(learnType, unit));
		map.put("type", learnType);
		map.put("videosource", "aly");
		return map;
	}
	
	private void loadReport(String paperid) {
		HashMap<String, String> map = buildRequestParams();
		map.put("paperid", paperid);
		// Request code 1 ties this call to the branches in onLoadFailed, onLoadError and
		// onResponse.
		request("https://api.exam-app.example/App/loadpaper/loadrecordpaper.ashx", map, 1, true, true);
	}

	@Override
	protected void onLoadFailed(int requestCode) {
		if (requestCode == 1) {
			showMessage("答题报告获取失败");
		}
	}

	@Override
	protected void onLoadError(int requestCode) {
		if (requestCode == 1) {
			showMessage("答题报告获取失败");
		}
	}

	@Override
	protected void onResponse(JSONObject response, int requestCode) {
		if (requestCode == 1) {
			try {
				// Failures in parsing or binding show the same message as a network failure; paper
				// may already be set if only the binding failed.
				paper = TestPaperNew.parse(response);
				bindReportData();
			} catch (Exception e) {
				e.printStackTrace();
				showMessage("答题报告获取失败");
			}
		}
	}
	
	/**
	 * Grid of question numbers; each cell's colours and optional score label come from the answer
	 * state stored in paper.
	 */
	public class QuestionGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (paper == null)
				return 0;

			return paper.getQuestionList().size();
		}

		@Override
		public Object getItem(int position) {
			// Items are question ids, or an empty string before the report loads.
			return getQidAt(position);
		}

		public String getQidAt(int position) {
			if (paper == null) {
				return "";
			}
			return paper.getQuestionList().get(position).getQid();
		}

		@Override
		public long getItemId(int position) {
			if (paper == null)
				return 0;

			// Cell labels are one-based: position 0 shows "1".
			return position + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new ViewHolder();
				// 初始化holder的text
				view = LayoutInflater.from(context).inflate(
						R.layout.item_select_question_gridnew, null);
				holder.textView = (TextView) view.findViewById(R.id.ItemText);
				view.setTag(holder);

			} else {
				view = convertView;
				// 通过holder返回
				holder = (ViewHolder) view.getTag();
			}

			holder.textView.setText("" + getItemId(position));
			// Recycled cells keep the previous question's label, so it is hidden first and shown
			// again only when this question has a score.
			view.findViewById(R.id.report_item_record).setVisibility(View.GONE);
			
			TypedValue textColorLblBlue = null;
			TypedValue textColorWhite = null;
			
			// Theme colour attributes are resolved for each cell, and the resourceId of each is
			// then passed to getColor.
			try {
				textColorLblBlue = new TypedValue();
				getTheme().resolveAttribute(R.attr.text_color_lbl_blue,
						textColorLblBlue, true);
				textColorWhite = new TypedValue();
				getTheme().resolveAttribute(R.attr.text_color_white,
						textColorWhite, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			QuestionNew qn = paper.getQuestionList().get(position);
			if (qn.getStruct() == 2) {
				// 复合题
				boolean answered = false;
				boolean scoreFlag = false;
				double score = 0;
				// Sub-questions with isright 0 are unanswered and skipped. Any other value marks
				// the compound as answered, and value 3 adds that sub-question's score. Example:
				// subs with isright 0, 1, 3 (score 4) and 3 (score 2.5) give an answered cell
				// labelled "6.5分".
				for (QuestionNew q : qn.getSubquestionList()) {
					if (q.getIsright() == 0)
						continue;

					answered = true;
					if (q.getIsright() == 3) {
						scoreFlag = true;
						score += q.getScore();
					}
				}

				if (!answered) {
					holder.textView.setTextColor(getResources().getColor(
							textColorLblBlue.resourceId));
					holder.textView
							.setBackgroundResource(R.drawable.circle_question_noanswer);
				} else {
					holder.textView.setTextColor(getResources().getColor(
							textColorWhite.resourceId));
					holder.textView
							.setBackgroundResource(R.drawable.circle_groupobj_question);
					if (scoreFlag) {
						((TextView) view.findViewById(R.id.report_item_record))
								.setText(DateUtils.formatNumber(score) + "分");
						view.findViewById(R.id.report_item_record)
								.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Engine modes 1 to 3 colour by isright: 0 unanswered, 1 right, anything else
				// wrong. Mode 4 shows any answered question in the subjective style with its score
				// label. Unknown modes always render as unanswered.
				switch (qn.getEnginemode()) {
				case 1:
				case 2:
				case 3:
					if (qn.getIsright() == 0) {
						holder.textView.setTextColor(getResources().getColor(
								textColorLblBlue.resourceId));
						holder.textView
								.setBackgroundResource(R.drawable.circle_question_noanswer);
					} else if (qn.getIsright() == 1) {
						holder.textView.setTextColor(getResources().getColor(
								textColorWhite.resourceId));
						holder.textView
								.setBackgroundResource(R.drawable.circle_question_right);
					} else {
						holder.textView.setTextColor(getResources().getColor(
								textColorWhite.resourceId));
						holder.textView
								.setBackgroundResource(R.drawable.circle_question_wrong);
					}
					break;
				case 4:
					if (qn.getIsright() == 0) {
						holder.textView.setTextColor(getResources().getColor(
								textColorLblBlue.resourceId));
						holder.textView
								.setBackgroundResource(R.drawable.circle_question_noanswer);
					} else {
						holder.textView.setTextColor(getResources().getColor(
								textColorWhite.resourceId));
						holder.textView
								.setBackgroundResource(R.drawable.circle_subject_question_answer);
						((TextView) view.findViewById(R.id.report_item_record))
								.setText(DateUtils.formatNumber(qn.getScore()) + "分");
						view.findViewById(R.id.report_item_record)
								.setVisibility(View.VISIBLE);
					}
					break;
				default:
					holder.textView.setTextColor(getResources().getColor(
							textColorLblBlue.resourceId));
					holder.textView
							.setBackgroundResource(R.drawable.circle_question_noanswer);
					break;
				}
			}

			return view;
		}

		class ViewHolder {
			TextView textView;
		}
	}

	/** 打开题目解析 */
	private void openQuestion(boolean wrongFlag, int pos, int sub) {
		// Wrong-only analysis hands over the derived paper from getWrongQuestionPaper; full
		// analysis hands over the report paper itself.
		if (wrongFlag) {
			// 错题解析
			App.getInstance().currentPaper = paper.getWrongQuestionPaper();
		} else {
			// 完整解析时，paper不变
			App.getInstance().currentPaper = paper;
		}
		
		Intent intent= new Intent(this, QuestionActNew.class);
		intent.putExtra("isAnalysisMode", true);
		intent.putExtra("learnType", learnType);
		// The explanation buttons pass -1 for both indexes; only the dialog callback passes real
		// positions.
		intent.putExtra("question_index", pos);
		intent.putExtra("subquestion_index", sub);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			finish();
			break;
		case R.id.view_all_explain:
			// 完整解析
			if (paper != null) {
				// Ignored until the report has loaded.
				openQuestion(false, -1, -1);
			}
			break;
		case R.id.lay_toact_show_error:
		case R.id.view_error_explain:
			// The wrong count decides between a "no wrong questions" message and the wrong-only
			// analysis.
			if (studyStatus == null) {
				// 报告未载入
				break;
			}
			if (studyStatus.get("wrongnum") == 0) {
				showMessage("暂无错题");
			} else {
				// 错题解析
				openQuestion(true, -1, -1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSubquestionSelected(int pos, int sub) {
		// Always opens the full paper, so pos still matches the grid position the dialog was
		// opened from.
		openQuestion(false, pos, sub);
	}
}
