/*
 * Shows the result report for the test paper held in App.getInstance().currentTestPaper: a grid of
 * numbered cells coloured by answer state, right and wrong counts, time spent, an animated
 * accuracy ring and a list of other units or knowledge points to continue with. onCreate reads the
 * extras and shared App state, starts the requests in loadReport, and then builds the views in
 * initViews. The report response rewrites the paper's question list and timing, fills the summary
 * views and posts message 98, which the handler turns into the ring animation. Branch-question
 * requests fill the branch lists of type-10 questions, which the grid adapter and the
 * wrong-question filter both read. Cell taps and the explanation buttons open SolutionAct with the
 * shared extras bundle, and picking a unit returns its index with RESULT_OK.
 */
package cn.selvenor.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Knowledge;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.TestPaper;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.util.LearnTypeUtils;
import cn.selvenor.view.CircleProgressView;
import cn.selvenor.view.ReportGridView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import adapter.KnowledgeAdapter;
import adapter.UnitAdapter;
import util.ApiRequest;
import util.ContentParser;
import util.DateUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报告页面
 */
public class ReportAct extends BaseActivity implements View.OnClickListener {

    /**
     * Accuracy ring, set in initViews; the handler animates it once message 98 arrives and the
     * view exists.
     */
    private CircleProgressView progressView;
    private TestPaper testPaper;
    /**
     * Right count as text, taken from testPaper.getRightNum() in initViews; the handler divides it
     * by the question count and both report callbacks subtract it from answerNum, so it has to
     * parse as a number.
     */
    private String rightNum;
    /**
     * Answered count as text, set in both report callbacks from getAnsewrNum() just before the
     * wrong count is worked out.
     */
    private String answerNum;
    private ListView unitListView;

    /**
     * The intent's extras, kept and reused as the argument bundle for SolutionAct; each launch
     * overwrites "isWrong" and may add "map" or "indexs", and keys put in by an earlier launch
     * stay in the bundle.
     */
    private Bundle extras;
    /**
     * Current unit from App state; LearnTypeUtils.getUnitId turns it into the unit id sent by both
     * the report request and the quit request.
     */
    private Unit unit;
    private TextView accuracyView;

    private Course course;

    private String learnType;
    /**
     * When this is "17" the bottom list shows knowledge points instead of units.
     */
    private String fromLearnType;

    /**
     * Created by the no-argument constructor while the activity is being constructed on the main
     * thread, so messages run on the UI looper; only message 98 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //  获取正确率
            String currentaccuracy = testPaper.getCurrentaccuracy();
            // Accuracy is worked out in three steps: an empty value becomes "0", percent signs are
            // removed, and a remaining "0" is replaced by a local ratio of right answers to
            // questions.
            if (msg.what == 98) {

                if (TextUtils.isEmpty(currentaccuracy)) {
                    currentaccuracy = "0";
                }
                // Removes every percent sign so that, for example, "80%" becomes "80" and can be
                // parsed as a float below.
                if (currentaccuracy.contains("%")) {
                    currentaccuracy = currentaccuracy.replaceAll("%", "");
                }
                try {
                    // Only the exact text "0" triggers the local calculation; a value such as
                    // "0.0" is kept as it is.
                    if ("0".equals(currentaccuracy)) {

                        // Example: rightNum "3" with 4 questions gives 0.75 and then 75.0, which
                        // DateUtils.formatNumber formats. Because the division is done on doubles,
                        // an empty list gives Infinity, or NaN when rightNum is "0", instead of an
                        // exception.
                        double ratio = Double.parseDouble(rightNum) / Double.parseDouble(testPaper.getQuestionList().size() + "");

                        double percent = ratio * 100;

                        currentaccuracy = DateUtils.formatNumber(percent);

                    }
                } catch (Exception e) {
                    // Any parse failure here, such as a non-numeric rightNum, falls back to a 0%
                    // ring.
                    currentaccuracy = "0";
                    Log.d("ReportAct", "handler bug");
                    e.printStackTrace();
                }
                // Math.round below turns, for example, 66.7 into 67 for the ring.
                Float accuracy = Float.parseFloat(currentaccuracy);
                // The views come from initViews; while either is still null, the same message is
                // posted again after 500 ms and the accuracy is read afresh from testPaper each
                // time.
                if (accuracyView != null && progressView != null) {
                    accuracyView.setText("正确率");
                    progressView.startAnimation(Math.round(accuracy), "%");
                } else {
                    handler.sendEmptyMessageDelayed(98, 500);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInst) {
        // initArguments must run first, because it sets testPaper, unit and course, which
        // loadReport and initViews both read.
        super.onCreate(savedInst);
        App.addActivity(this);
        initArguments(getIntent().getExtras());
        // loadReport only starts requests; their callbacks write into views that initViews
        // creates, and rightNum, which they also use, is set there as well.
        loadReport();
        initViews();
    }

    @Override
    public void onBackPressed() {
        // The quit request below is sent after the superclass has done its back handling.
        super.onBackPressed();
        // A quit request is sent only while App marks learning as in progress; for learn type "2"
        // the flag is left set and nothing is sent.
        if (App.getInstance().inLearning) {
            if (testPaper.getLearnType().equals("2")) {
                App.getInstance().inLearning = true;
            } else {
                // Uses the same session, user, course and unit keys as loadReport, plus the learn
                // type and the paper's timing, and is tagged with request code 0x00.
                Map<String, String> params = new HashMap<>();
                params.put("sessionid", App.getUser(context).getSessionid());
                params.put("uid", App.getUser(context).getUid());
                params.put("courseid", course.getCourseId() + "");

                // Uses the same unit id rule as loadReport, so both requests name the same unit.
                String unitid = LearnTypeUtils.getUnitId(testPaper.getLearnType(), unit);
                params.put("unitid", unitid);
                params.put("type", testPaper.getLearnType());
                params.put("times", testPaper.getTiming() + "");
                request("http://api.examapp.example/App/quitlearning.ashx", params, 0x00);
            }
        }
    }

    /**
     * 参数对接
     */
    private void initArguments(Bundle extras) {
        // Kept as a field because the click handlers later add keys to this same bundle before
        // opening SolutionAct.
        this.extras = extras;
        this.testPaper = App.getInstance().currentTestPaper;
        // A learnType of "7" is read but not copied onto the paper, so the paper keeps its
        // previous learn type; any other value overwrites it and changes the type and unit id that
        // loadReport sends.
        if (extras.containsKey("learnType")) {
            learnType = extras.getString("learnType");
            if (!TextUtils.equals("7", learnType)) {
                testPaper.setLearnType(learnType);
            }
        }
        // unit and course are taken from App state once; later changes to App are not seen here.
        unit = App.getInstance().currentUnit;
        fromLearnType = extras.getString("fromLearnType");

        course = App.getInstance().currentCourse;
    }

    /**
     * 视图初始化
     */
    private void initViews() {
        // Runs after loadReport has started its requests; the response handlers look up views from
        // this layout.
        setContentView(R.layout.activity_question_report);

        ((TextView) findViewById(R.id.unit_name)).setText(testPaper.getUnitname());
        // Read before the report response rewrites the question list; both report callbacks reuse
        // this value instead of reading the count again.
        rightNum = String.valueOf(testPaper.getRightNum());

        ((TextView) findViewById(R.id.lbl_right_number)).setText(rightNum + "道");
        accuracyView = (TextView) findViewById(R.id.tvTag_activity_question_report);
        progressView = (CircleProgressView) findViewById(R.id.report_circle_progress_view);

        ReportGridView reportGridView = (ReportGridView) findViewById(R.id.reportGridView);
        // The grid does not take focus, and the transparent ColorDrawable(0) selector means a
        // tapped cell shows no highlight.
        reportGridView.setFocusable(false);
        reportGridView.setSelector(new ColorDrawable(0));
        // Each item is a map from buildGridItems that holds the Question under "Item".
        reportGridView.setAdapter(new ReportGridAdapter(buildGridItems(testPaper)));
        reportGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from ReportGridAdapter.getItemMap; the cast holds because
                // buildGridItems only creates HashMaps. isWrong is set to false so SolutionAct
                // receives the tapped question under "map".
                @SuppressWarnings("unchecked")
                HashMap<String, ?> map = (HashMap<String, ?>) parent.getItemAtPosition(position);
                extras.putSerializable("map", map);
                extras.putBoolean("isWrong", false);
                openSolution(extras);
            }
        });


        //   返回按钮
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        //   错题解析
        findViewById(R.id.view_error_explain).setOnClickListener(this);
        //   全部解析
        findViewById(R.id.view_all_explain).setOnClickListener(this);
        //   查看错题按钮
        findViewById(R.id.lay_toact_show_error).setOnClickListener(this);

        unitListView = (ListView) findViewById(R.id.listView_activity_question_report);
        unitListView.setFocusable(false);

        BaseAdapter adapter;
        // "17" selects the knowledge-point list; any other value, including null, selects the unit
        // list.
        if (TextUtils.equals("17", fromLearnType)) {
            //  知识点列表，去掉当前知识点
            List<Knowledge> units = new ArrayList<Knowledge>(KnowledgePointUnitAct.getKnowledgeList());
            // List.remove(Object) drops the first element equal to the current knowledge point; if
            // none matches, the list stays as it is.
            if (!units.isEmpty()) units.remove(KnowledgePointUnitAct.getCurrentKnowledge());
            adapter = new KnowledgeAdapter(context, R.layout.item_select_unit, units);
        } else {
            //  单元列表，去掉当前单元
            List<Unit> units = new ArrayList<Unit>(SelectUnitAct.getUnitList());
            // The same copy-and-remove as above, applied to the unit list and the current unit.
            if (!units.isEmpty()) units.remove(App.getInstance().currentUnit);
            adapter = new UnitAdapter(this, R.layout.item_select_unit, units, true);
        }

        View layoutPractice = findViewById(R.id.layoutPractice_activity_question_report);
        // Hides the practice section when nothing is left, for example when the source list held
        // only the current entry.
        if (adapter.isEmpty()) {
            layoutPractice.setVisibility(View.GONE);
        } else {
            layoutPractice.setVisibility(View.VISIBLE);
            unitListView.setAdapter(adapter);
            unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // After one entry is removed, the position in the shown list no longer matches
                    // the source list, so the item is searched by reference in the full static
                    // list. Example: full list [A, B, C] with current B shows [A, C]; tapping C at
                    // position 1 returns pos 2. If nothing matches, pos stays 0.
                    int indexOfUnit = 0;
                    Object entity = parent.getItemAtPosition(position);

                    if (entity instanceof Unit) {
                        Unit unit = (Unit) entity;
                        for (int i = 0; i < SelectUnitAct.getUnitList().size(); i++) {
                            Unit unit1 = SelectUnitAct.getUnitList().get(i);
                            if (unit1 == unit) {
                                indexOfUnit = i;
                                break;
                            }
                        }
                    } else if (entity instanceof Knowledge) {
                        Knowledge knowledge = (Knowledge) entity;
                        for (int i = 0; i < KnowledgePointUnitAct.getKnowledgeList().size(); i++) {
                            Knowledge knowledge1 = KnowledgePointUnitAct.getKnowledgeList().get(i);
                            if (knowledge1 == knowledge) {
                                indexOfUnit = i;
                                break;
                            }
                        }
                    }
                    // The activity that started this one for a result receives the index under
                    // "pos".
                    Intent data = new Intent();
                    data.putExtra("pos", indexOfUnit);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
            // Shows explanations for all questions; any "map" or "indexs" from an earlier launch
            // is still in extras.
            case R.id.view_all_explain:
                //   全部解析
                extras.putBoolean("isWrong", false);
                this.openSolution(extras);
                break;
            // Falls through, so the error-explain button and the show-errors layout collect wrong
            // questions the same way.
            case R.id.view_error_explain:
                //   错题解析
            case R.id.lay_toact_show_error:
                //   查看错题
                int questionCount = testPaper.getQuestionList().size();
                ArrayList<Integer> wrongIndexes = new ArrayList<Integer>();
                for (int i = 0; i < questionCount; i++) {
                    // Type-10 questions with loaded branches count as wrong when their own isRight
                    // is "2" or any branch has "2"; without branches, and for every other type,
                    // only their own "2" counts. Example: own "1" with branches ["1", "2"] is
                    // added.
                    if (String.valueOf(testPaper.getQuestionList().get(i).getType()).equals("10")) {
                        Question question = testPaper.getQuestionList().get(i);
                        if (question.getBranchque() != null) {
                            if (!"2".equals(question.isRight())) {
                                for (int j = 0; j < question.getBranchque().size(); j++) {
                                    if ("2".equals(question.getBranchque().get(j).isRight())) {
                                        wrongIndexes.add(i);
                                        break;
                                    }
                                }
                            } else {
                                wrongIndexes.add(i);
                            }
                        } else {
                            if ("2".equals(question.isRight())) {
                                wrongIndexes.add(i);
                            }
                        }
                    } else {
                        if ("2".equals(testPaper.getQuestionList().get(i).isRight())) {
                            wrongIndexes.add(i);
                        }
                    }

                }
                // With at least one wrong question, SolutionAct opens with isWrong true and the
                // positions under "indexs"; otherwise only a message is shown.
                if (wrongIndexes.size() > 0) {
                    extras.putBoolean("isWrong", true);
                    extras.putIntegerArrayList("indexs", wrongIndexes);
                    openSolution(extras);
                } else {
                    showMessage("暂无错题");
                }
                break;
        }
    }

    /**
     * Holds a grid cell's two text views so that recycled cells skip findViewById.
     */
    class ViewHolder {
        TextView indexText;
        TextView recordText;
    }

    /**
     * 成绩报告项适配器
     */
    public class ReportGridAdapter extends BaseAdapter {
        /**
         * One map per question, in paper order, as built by buildGridItems.
         */
        private List<? extends Map<String, ?>> items;

        public ReportGridAdapter(List<? extends Map<String, ?>> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        @Override
        public long getItemId(int position) {
            // 1-based, and also used as the number drawn in the cell, so position 0 shows "1"; the
            // same value reaches onItemClick as its id.
            return position + 1;
        }

        public Map<String, ?> getItemMap(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            if (convertView == null) {
                // Inflated without a parent, so square layout params of the report_grid_item size
                // are set explicitly.
                v = LayoutInflater.from(context).inflate(R.layout.item_question_report, null);

                int itemSize = getResources().getDimensionPixelSize(R.dimen.report_grid_item);
                v.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

                holder = new ViewHolder();
                holder.indexText = (TextView) v.findViewById(R.id.ItemText);
                holder.recordText = (TextView) v.findViewById(R.id.report_item_record);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            holder.indexText.setText("" + getItemId(position));

            // Theme colour attributes are resolved for each cell; their resourceId values are used
            // below as colour resources for the number text.
            TypedValue tvBlue = null, tvWhite = null;
            try {
                tvBlue = new TypedValue();
                getTheme().resolveAttribute(R.attr.text_color_lbl_blue, tvBlue, true);
                tvWhite = new TypedValue();
                getTheme().resolveAttribute(R.attr.text_color_white, tvWhite, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Question test = null;
            try {
                test = (Question) getItemMap(position).get("Item");
            } catch (ClassCastException ex) {
            }
            // Cell style is decided in this order: type 10 first, then engine mode 4, then every
            // other question.
            int engine = test.getEnginemode();

            // Wrong style if the question's own isRight is "2" or any branch is "2"; otherwise
            // no-answer style if its own value is "0" or any branch before the first wrong one is
            // "0"; otherwise right style. Example: branches ["0", "1"] with own "1" give
            // no-answer; ["0", "2"] give wrong.
            if ("10".equals(String.valueOf(test.getType()))) {
                holder.recordText.setVisibility(View.GONE);
                // 带支题的题目
                int flag = 0;
                boolean isNoAnswer;
                if (!"2".equals(test.isRight())) {
                    isNoAnswer = "0".equals(test.isRight());
                    if (test.getBranchque() != null) {
                        for (int i = 0; i < test.getBranchque().size(); i++) {
                            if ("2".equals(test.getBranchque().get(i).isRight())) {
                                flag = 2;
                                break;
                            } else if ("0".equals(test.getBranchque().get(i).isRight())) {
                                isNoAnswer = true;
                            }
                        }
                    }
                } else {
                    isNoAnswer = false;
                    flag = 2;
                }

                if (flag == 2) {
                    holder.indexText.setTextColor(getResources().getColor(tvWhite.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_wrong);
                } else if (isNoAnswer) {
                    holder.indexText.setTextColor(getResources().getColor(tvBlue.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_noanswer);
                } else {
                    holder.indexText.setTextColor(getResources().getColor(tvWhite.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_right);
                }

            } else if (engine == 4) {
                if ("0".equals(test.isRight())) {
                    holder.indexText.setTextColor(getResources().getColor(tvBlue.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_noanswer);
                    holder.recordText.setVisibility(View.GONE);
                } else {
                    holder.indexText.setTextColor(getResources().getColor(tvWhite.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_subject_question_answer);
                    String score = test.getScore(App.getInstance().currentTestPaper.getFenzhi());
                    holder.recordText.setText(score + "分");
                    holder.recordText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.recordText.setVisibility(View.GONE);
                if ("0".equals(test.isRight())) {
                    holder.indexText.setTextColor(getResources().getColor(tvBlue.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_noanswer);
                } else if ("1".equals(test.isRight())) {
                    holder.indexText.setTextColor(getResources().getColor(tvWhite.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_right);
                } else {
                    holder.indexText.setTextColor(getResources().getColor(tvWhite.resourceId));
                    holder.indexText.setBackgroundResource(R.drawable.circle_question_wrong);
                }
            }
            return v;
        }
    }

    /**
     * 生成表格项集合
     */
    private List<? extends Map<String, ?>> buildGridItems(TestPaper paper) {
        // Items follow the question list order, with "ItemText" as the 1-based number as text, for
        // example "1" for the first question.
        List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
        for (int i = 0, j = paper.getQuestionList().size(); i < j; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("Item", paper.getQuestionList().get(i));
            item.put("ItemText", String.valueOf(i + 1));
            items.add(item);
        }
        return items;
    }

    /**
     * Every SolutionAct launch goes through here with request code 1 and the given bundle.
     */
    private void openSolution(Bundle bundle) {
        Intent intent = new Intent(context, SolutionAct.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    /**
     * Only defers to the superclass; nothing in this activity reacts to request code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载报告
     */
    private void loadReport() {

        // Session, user, course, unit, learn type and paper id identify the report being asked
        // for; the paper's learn type may have been overwritten by initArguments.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        Log.d("ReportAct", App.getUser(context).getUid());
        params.put("uid", App.getUser(context).getUid());
        Log.d("ReportAct", App.getInstance().currentCourse.getCourseId() + "");
        params.put("courseid", App.getInstance().currentCourse.getCourseId() + "");
        String unitid = LearnTypeUtils.getUnitId(testPaper.getLearnType(), unit);
        Log.d("ReportAct", unitid);
        params.put("unitid", unitid);
        Log.d("ReportAct", testPaper.getLearnType());
        params.put("type", testPaper.getLearnType());
        Log.d("ReportAct", testPaper.getPaperId());
        params.put("paperid", testPaper.getPaperId());
        // Both the report request and the branch requests send the same fixed "videosource" value.
        params.put("videosource", "aly");

        ApiRequest.send("http://api.examapp.example/App/loadinitbylidcid_v2.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonContent = new JSONObject(response);
                    int errcode = jsonContent.optInt("errcode");// 错误代码
                    // optInt gives 0 for a missing value and optString gives "", so a missing
                    // accuracy becomes "0" in the handler and is then calculated locally.
                    int wasteTime = jsonContent.optInt("wastetime");// 用时
                    testPaper.setWastetime(wasteTime);
                    String currentaccuracy = jsonContent.optString("currentaccuracy");// 正确率
                    testPaper.setCurrentaccuracy(currentaccuracy);
                    JSONArray records = jsonContent.optJSONArray("list");//用户所有答题记录列表

                    // If "list" is missing, the question list is left as it is, and the summary
                    // below is still shown.
                    if (records != null) {
                        // 同一道题沿用原对象：支题请求与成绩表格持有它们
                        List<Question> kept = new ArrayList<Question>(testPaper.getQuestionList());
                        // The copy is made before clearing, so the kept objects can still be
                        // matched by position.
                        testPaper.getQuestionList().clear();
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject obj = records.optJSONObject(i);
                            Question question = i < kept.size() && obj.optString("qid").equals(kept.get(i).getqId())
                                    ? kept.get(i) : new Question();
                            question.setqId(obj.optString("qid"));
                            question.setAnswers(obj.optString("answer"));
                            question.setUseranswer(obj.optString("useranswer"));// 用户答案
                            // optString returns "" rather than null, so the per-question time is
                            // always set, as "" when missing.
                            if (obj.optString("wastetime") != null) {//题目所用时间（s）
                                question.setQwastetime(obj.optString("wastetime"));
                            }
                            // quetype and enginemode arrive as strings and are parsed to ints for
                            // the type-10 and engine-mode-4 checks.
                            int type = Integer.parseInt(obj.optString("quetype"));
                            int enginemode = Integer.parseInt(obj.optString("enginemode"));
                            question.setEnginemode(enginemode);
                            question.setType(type);
                            testPaper.getQuestionList().add(question);
                        }

                        //   将支点存入实体类
                        JSONArray branches = jsonContent.optJSONArray("branchlist");
                        // Branch responses read this array to find each branch's user answer, so
                        // it only affects branch responses handled after this point.
                        testPaper.setBranchlist(branches);
                    }

                    // Read after the list has been rewritten, so the wrong count below uses the
                    // paper's current answered total.
                    answerNum = String.valueOf(testPaper.getAnsewrNum());
                    Integer spendtime = testPaper.getWastetime();
                    ((TextView) findViewById(R.id.lyt_question_time)).setText(formatTime(spendtime));

                    // The start time is rebuilt as now minus the time spent; multiplying by 1000L
                    // keeps the arithmetic in long. Example: 125 s spent, ending at 10:05:00,
                    // gives a start of 10:02:55.
                    long endTime = System.currentTimeMillis();
                    long spendMillis = spendtime * 1000L;
                    long startTime = endTime - spendMillis;
                    StringBuffer sb = new StringBuffer().append(DateUtils.format(endTime, "yyyy年MM月dd日"))
                            .append(" ").append(DateUtils.getDayLabel()).append(" ").append(DateUtils.formatRange(startTime, endTime))
                            .append("（" + formatDuration(String.valueOf(testPaper.getWastetime())) + "）");
                    ((TextView) findViewById(R.id.submit_time)).setText(sb.toString());

                    // Wrong count is answered minus right, for example 8 − 5 = 3.
                    int errornum = Integer.parseInt(answerNum) - Integer.parseInt(rightNum);
                    ((TextView) findViewById(R.id.lbl_right_error_number)).setText("答对" + rightNum + "道" + " 错误" + errornum + "道");

                    // Starts the accuracy ring only after the summary views are filled.
                    handler.sendEmptyMessage(98);


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ReportAct", "onErrorResponse");

                // On a failed request the same summary is built from the values the paper already
                // holds, so the report still appears; in the handler an empty accuracy then falls
                // back to the local ratio.
                answerNum = String.valueOf(testPaper.getAnsewrNum());
                Integer spendtime = testPaper.getWastetime();
                ((TextView) findViewById(R.id.lyt_question_time)).setText(formatTime(spendtime));

                long endTime = System.currentTimeMillis();
                long spendMillis = spendtime * 1000L;
                long startTime = endTime - spendMillis;
                StringBuffer sb = new StringBuffer().append(DateUtils.format(endTime, "yyyy年MM月dd日"))
                        .append(" ").append(DateUtils.getDayLabel()).append(" ").append(DateUtils.formatRange(startTime, endTime))
                        .append("（" + formatDuration(String.valueOf(testPaper.getWastetime())) + "）");
                ((TextView) findViewById(R.id.submit_time)).setText(sb.toString());

                int errornum = Integer.parseInt(answerNum) - Integer.parseInt(rightNum);
                ((TextView) findViewById(R.id.lbl_right_error_number)).setText("答对" + rightNum + "道" + " 错误" + errornum + "道");

                handler.sendEmptyMessage(98);
                error.printStackTrace();
            }
        });
        /**启动题干请求*/
        for (int i = 0; i < testPaper.getQuestionList().size(); i++) {
            final Question question = testPaper.getQuestionList().get(i);
            if (question.getType() == 10) {//支点题
                //支点题题干加载
                if (question.isHasLoadDetail()) {
                    continue;
                }
                // Each question gets its own parameter map carrying its own qid.
                params = new HashMap<String, String>();
                params.put("sessionid", App.getUser(context).getSessionid());
                params.put("courseid", App.getInstance().currentCourse.getCourseId() + "");
                // "-1" is sent when there is no current unit.
                params.put("unitid",
                        App.getInstance().currentUnit == null ? "-1" : (App.getInstance().currentUnit
                                .getUnitid() + ""));
                params.put("qid", question.getqId());
                params.put("uid", App.getUser(context).getUid());
                params.put("paperid", testPaper.getPaperId());
                // The rule is looked up under "case" plus the type, which is "case10" here.
                params.put("tixingguize", testPaper
                        .getTixingguize().get("case" + question.getType()));
                params.put("videosource", "aly");

                // Screen sizes are sent as MainAct's width and height values doubled.
                params.put("screenwidth", String.valueOf(MainAct.widthDp * 2));
                params.put("screenheight", String.valueOf(MainAct.heightDp * 2));

                ApiRequest.send("http://localapi.examapp.example/APP/loadpaper/loadquestion_v2.2.ashx", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonContent = new JSONObject(response);
                            int errcode = jsonContent.optInt("errcode");
                            String errmsg = jsonContent.optString("errmsg");
                            // A question's branch list is replaced only when errcode is 0 and
                            // "branchque" is non-empty; otherwise it keeps its previous branches.
                            if (errcode == 0) {
                                JSONArray jsonArray = jsonContent
                                        .optJSONArray("branchque");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    Logger.debug("ReportAct",
                                            "branchque:" + jsonArray);
                                    // The new list is filled first and set on the question at the
                                    // end, so readers never see a half-built list.
                                    ArrayList<Question> branchQuestionList = new ArrayList<Question>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject branchJsonObject = jsonArray
                                                .optJSONObject(i);

                                        Question branchQuestion = new Question();

                                        branchQuestion
                                                .setCollectState(branchJsonObject
                                                        .optString("collectstate"));
                                        branchQuestion
                                                .setNoteContent(branchJsonObject
                                                        .optString("notecontent"));
                                        branchQuestion
                                                .setStatistics(branchJsonObject
                                                        .optString("statistics"));
                                        try {

                                            // Knowledge point names and codes are joined with
                                            // newlines. The separator depends on the index, not on
                                            // whether a later entry has the key, so a last entry
                                            // without the key leaves a trailing newline. A failure
                                            // here is caught, and the branch is still built
                                            // without these values.
                                            JSONArray zhishidian = branchJsonObject
                                                    .optJSONArray("zhishidian");
                                            if (zhishidian != null) {
                                                StringBuffer knowpoint = new StringBuffer();
                                                StringBuffer knowpointcode = new StringBuffer();
                                                int zhishidianlength = zhishidian
                                                        .length();
                                                for (int j = 0; j < zhishidianlength; j++) {
                                                    JSONObject zhishidianjson = zhishidian
                                                            .getJSONObject(j);
                                                    if (zhishidianjson.has("knowpoint")) {

                                                        knowpoint.append(zhishidianjson
                                                                .optString("knowpoint"));

                                                        if (j < zhishidianlength - 1) {
                                                            knowpoint.append("\n");
                                                        }
                                                    }
                                                    if (zhishidianjson
                                                            .has("knowpointcode")) {

                                                        knowpointcode
                                                                .append(zhishidianjson
                                                                        .optString("knowpointcode"));

                                                        if (j < zhishidianlength - 1) {
                                                            knowpointcode
                                                                    .append("\n");
                                                        }
                                                    }
                                                }
                                                branchQuestion.setZhishidian(knowpoint
                                                        .toString());
                                                branchQuestion
                                                        .setKnowpointcode(knowpointcode
                                                                .toString());
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String contentText = branchJsonObject
                                                .optString("content");
                                        // String.valueOf on a key missing from the parsed map
                                        // gives the text "null" rather than null.
                                        Map content = ContentParser.parse(contentText);
                                        Logger.debug("ReportAct",
                                                "支题题干:" + (i + 1)
                                                        + content.get("Title"));
                                        branchQuestion.setTitle(String
                                                .valueOf(content.get("Title")));
                                        branchQuestion.setUnitId(String
                                                .valueOf(content.get("UnitId")));
                                        branchQuestion.setqGuid(String
                                                .valueOf(content.get("QGuid")));
                                        branchQuestion.setStem(String
                                                .valueOf(content.get("Stem")));
                                        branchQuestion.setExtent(String
                                                .valueOf(content.get("Extent")));
                                        branchQuestion.setThisType(String
                                                .valueOf(content.get("ThisType")));
                                        branchQuestion.setPageCode(String
                                                .valueOf(content.get("PageCode")));
                                        branchQuestion.setExplanation(String
                                                .valueOf(content.get("Explanation")));
                                        branchQuestion.setOption(String
                                                .valueOf(content.get("Option")));
                                        branchQuestion.setOptionID(String
                                                .valueOf(content.get("OptionID")));
                                        // This QId is the value matched against the branch list
                                        // below to find the user answer.
                                        branchQuestion.setqId(String
                                                .valueOf(content.get("QId")));

                                        branchQuestion.setOptionList(String
                                                .valueOf(content.get("OptionList")));
                                        // Joins the option list with commas and no trailing comma;
                                        // for example, entries "A", "B", "C" give "A,B,C".
                                        String answers = "";
                                        for (int j = 0; j < branchQuestion
                                                .getOptionList().length; j++) {
                                            answers += branchQuestion
                                                    .getOptionList()[j];
                                            if (j <= branchQuestion.getOptionList().length - 2 && j >= 0) {
                                                answers += ",";
                                            }
                                        }
                                        branchQuestion.setAnswers(answers);
                                        branchQuestion.setVideocode(String
                                                .valueOf(content.get("videocode")
                                                ).trim());

                                        // Scans every stored entry; when several share the
                                        // branch's qid, the last one wins. A missing "qid" or
                                        // "useranswer" throws a JSONException, which drops this
                                        // question's whole branch list and shows the unknown_json
                                        // message.
                                        JSONArray arr = testPaper.getBranchlist();
                                        if (arr != null && arr.length() > 0) {
                                            for (int j = 0; j < arr.length(); j++) {
                                                String qid = arr.optJSONObject(j)
                                                        .getString("qid");
                                                String useranswer = arr
                                                        .optJSONObject(j)
                                                        .getString("useranswer");

                                                if (qid.equals(content.get("QId"))) {
                                                    branchQuestion
                                                            .setUseranswer(useranswer);
                                                }
                                            }
                                        }

                                        branchQuestionList.add(branchQuestion);
                                    }
                                    // Set on the Question captured for this request, which is the
                                    // object the grid and wrong-question filter see only if the
                                    // report response reused it.
                                    question.setBranchque(branchQuestionList);
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            showMessage(R.string.unknown_json);
                        }

                        // Runs after both success and JSON failure; the network error path also
                        // calls it.
                        dismissLoading();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        showMessage(R.string.network_error);
                        dismissLoading();
                    }
                });
            }
        }
    }

    /**
     * 总用时  格式化时间
     */
    private String formatTime(int spendtime) {
        // Negative or zero times give "00:00". Example: 3725 s gives 62 min 5 s, then 1 h 2 min,
        // and so "01:02:05"; 125 s gives "02:05" with no hour part.
        String duration = "00:00";
        if (spendtime <= 0) {
            return duration;
        }
        int second = spendtime;
        int minutes = 0;
        int hour = 0;
        if (second >= 60) {
            second = spendtime % 60;
            minutes = spendtime / 60;
        }
        if (minutes >= 60) {
            hour = minutes / 60;
            minutes = minutes % 60;
        }
        String h, m, s;
        h = hour < 10 ? "0" + hour : "" + hour;
        m = minutes < 10 ? "0" + minutes : "" + minutes;
        s = second < 10 ? "0" + second : "" + second;
        // Hours are not capped, so 100 hours shows as "100:00:00".
        duration = hour > 0 ? (h + ":" + m + ":" + s) : (m + ":" + s);
        return duration;
    }

    /**
     * 总用时  格式化时间
     */
    private String formatDuration(String spendtime) {
        // Null, empty, zero and negative values all give "0秒"; zero and negatives fall through
        // every branch below.
        String formatDuration = "0秒";

        if (spendtime == null || "".equals(spendtime)) {
            return formatDuration = "0秒";
        }

        int duration = Integer.parseInt(spendtime);

        //当在一分钟以内时
        if (duration > 0 && duration < 60) {
            // Example: "45" gives "45秒".
            formatDuration = String.format("%s秒", spendtime);
        } else
            //当大于一分钟小于一小时的时候
            if (duration >= 60 && duration < 3600) {
                int minutes = Integer.parseInt(spendtime) / 60;
                int seconds = Integer.parseInt(spendtime) % 60;
                // Example: 120 gives "2分", and 125 gives "2分5秒".
                if (seconds == 0) {
                    formatDuration = String.format("%s分", minutes);
                } else {
                    formatDuration = String.format("%s分%s秒", minutes, seconds);
                }
            } else
                //当大于一小时的时候
                if (duration >= 3600) {
                    // Example: 3605 gives "1小时5秒", 3660 gives "1小时1分", 3600 gives "1小时" and 3725
                    // gives "1小时2分5秒".
                    int hours = Integer.parseInt(spendtime) / 3600;
                    int minutes = (Integer.parseInt(spendtime) % 3600) / 60;
                    int seconds = Integer.parseInt(spendtime) % 60;

                    if (minutes != 0 && seconds == 0) {
                        formatDuration = String.format("%s小时%s分", hours, minutes);
                    } else if (minutes == 0 && seconds != 0) {
                        formatDuration = String.format("%s小时%s秒", hours, seconds);
                    } else if (minutes == 0 && seconds == 0) {
                        formatDuration = String.format("%s小时", hours);
                    } else {
                        formatDuration = String.format("%s小时%s分%s秒", hours, minutes, seconds);
                    }
                }
        return formatDuration;
    }
}
