/*
 * Shows the current paper's questions as a numbered grid and colours each cell by whether the
 * question is unanswered, right, wrong or subjective. From the grid the user can jump to a
 * question or hand the paper in. Picking a plain question, or a subquestion through
 * QuestionDialog, sends question_index and subquestion_index back to the calling screen with
 * setResult and closes this one. Handing in first reports the quit with the study seconds, then
 * posts the paper under request code 99. The response for 99 opens the scoring or report screen
 * and closes the question screens.
 */
package cn.selvenor.questionnew;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.util.LearnTypeUtils;
import cn.selvenor.domain.QuestionNew;
import cn.selvenor.domain.TestPaperNew;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Handles clicks on the back and submit buttons, and receives subquestion picks from
 * QuestionDialog.
 */
public class QuestionSelectActNew extends BaseActivity implements
        View.OnClickListener,QuestionDialog.OnQuestionClickListener {

    /**
     * initData replaces this with the studyMode extra. Exam mode hides the right and wrong
     * colours, and analysis mode hides the submit button.
     */
    public QuestionActNew.StudyMode studyMode = QuestionActNew.StudyMode.EnumStudyMode_Practice;
    private TestPaperNew testPaper;
    /**
     * Study time in seconds, received from the caller and sent unchanged in the quit report.
     */
    private long studySecond = 0;
    private int lastQuestionId = -1;//最后一题的题号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        initData();
        initViews();
    }

    private void initData() {
        Intent intent = this.getIntent();
        // The paper is read from the shared App instance, not from the intent, so it must be set
        // before this screen starts; initViews reads its unit name and question list at once.
        testPaper = App.getInstance().currentPaper;
        studyMode = (QuestionActNew.StudyMode) intent
                .getSerializableExtra("studyMode");
        studySecond = intent.getLongExtra("studySecond", 0);
        // Stays -1 when the caller passes no lastqid, and submitPaper sends it as it is.
        lastQuestionId = intent.getIntExtra("lastqid", -1);
    }

    private void initViews() {
        this.setContentView(R.layout.activity_question_select_new);

        final TextView title = (TextView) this.findViewById(R.id.test_title);
        title.setText(testPaper.getUnitname());

        final GridView gridView = (GridView) this
                .findViewById(R.id.select_grid_view);
        gridView.setAdapter(new QuestionGridAdapter(testPaper));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Grid positions match getQuestionList one to one, so the clicked position is also
                // the question index returned to the caller.
                QuestionNew q = testPaper.getQuestionList().get(position);
                // Struct 2 questions hold subquestions, so a dialog asks which one to open. Its
                // choice comes back through onSubquestionSelected.
                if (q.getStruct() == 2) {
                    boolean isExam = studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam;
                    QuestionDialog dialog = new QuestionDialog(QuestionSelectActNew.this, q, isExam);
                    dialog.position = position;
                    dialog.setOnQuestionClickListener(QuestionSelectActNew.this);
                    dialog.show();
                } else {
                    Intent result = new Intent();
                    result.putExtra("question_index", position);
                    // Other questions have no subquestions to choose from, so index 0 is returned.
                    result.putExtra("subquestion_index", 0);
                    setResult(RESULT_OK, result);
                    App.finishActivity(QuestionSelectActNew.this);
                }
            }
        });

        this.findViewById(R.id.title_bar_back).setOnClickListener(this);
        this.findViewById(R.id.submit_layout).setOnClickListener(this);

        if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Analysis) {// 分析模式不需要交卷
            findViewById(R.id.submit_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Each cell shows the question's number counted from 1. Its text colour and background show
     * the question's state.
     */
    public class QuestionGridAdapter extends BaseAdapter {

        private TestPaperNew testPaper;
        private LayoutInflater inflater;

        public QuestionGridAdapter(TestPaperNew testPaper) {
            this.testPaper = testPaper;
            this.inflater = LayoutInflater.from(QuestionSelectActNew.this.context);
        }

        @Override
        public int getCount() {
            return this.testPaper.getQuestionList().size();
        }

        @Override
        public Object getItem(int position) {
            return this.getQidAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Position plus one, so the first cell is labelled 1. getView uses this value as the
            // label text.
            return position + 1;
        }

        public String getQidAt(int position) {
            return testPaper.getQuestionList().get(position).getQid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label;
            // Only new cells are inflated and given a ViewHolder. Recycled cells reuse the label
            // stored in their tag.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.item_select_question_gridnew, null);
                holder.label = (TextView) convertView
                        .findViewById(R.id.ItemText);
                convertView.setTag(holder);
            }

            label = ((ViewHolder) convertView.getTag()).label;
            label.setText(String.valueOf(this.getItemId(position)));
            // These theme attributes hold colour resource ids. They are resolved on each call, so
            // the labels follow the activity's current theme.
            TypedValue tv_label_blue = null;
            TypedValue tv_label_white = null;
            try {
                tv_label_blue = new TypedValue();
                QuestionSelectActNew.this.getTheme().resolveAttribute(
                        R.attr.text_color_lbl_blue, tv_label_blue, true);

                tv_label_white = new TypedValue();
                QuestionSelectActNew.this.getTheme().resolveAttribute(
                        R.attr.text_color_white, tv_label_white, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            QuestionNew q = testPaper.getQuestionList().get(position);
            // With an empty subquestion list the loop below never runs, so the group shows as
            // unanswered. Group cells never show right or wrong; an answered group gets only the
            // exam background or the group background.
            if (q.getStruct() == 2) {
                // 任一小题已做即视为已做
                boolean isDone = false;
                for (QuestionNew item : q.getSubquestionList()) {
                    if (!item.isRight().equals("0")) {
                        isDone = true;
                        break;
                    }
                }
                if (!isDone) {// 未做
                    label.setTextColor(getResources().getColor(
                            tv_label_blue.resourceId));
                    label.setBackgroundResource(R.drawable.circle_question_noanswer);
                } else if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {// 考试模式
                    label.setTextColor(getResources().getColor(
                            tv_label_white.resourceId));
                    label.setBackgroundResource(R.drawable.circle_subject_question);
                } else {
                    label.setTextColor(getResources().getColor(
                            tv_label_white.resourceId));
                    label.setBackgroundResource(R.drawable.circle_groupobj_question);
                }
            } else {
                // Engine modes 1 to 3 are graded by isRight: "0" is unanswered, "1" is right and
                // any other value is wrong. In exam mode every answered question gets the same
                // neutral background, so the results stay hidden.
                switch (q.getEnginemode()) {
                    case 1:
                    case 2:
                    case 3:
                        String isRight = q.isRight();
                        if (isRight.equals("0")) {// 未做
                            label.setTextColor(getResources().getColor(
                                    tv_label_blue.resourceId));
                            label.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {// 考试模式
                            label.setTextColor(getResources().getColor(
                                    tv_label_white.resourceId));
                            label.setBackgroundResource(R.drawable.circle_subject_question);
                        } else {// 单项题的对错
                            if (isRight.equals("1")) {// 正确
                                label.setTextColor(getResources().getColor(
                                        tv_label_white.resourceId));
                                label.setBackgroundResource(R.drawable.circle_question_right);
                            } else {// 错误
                                label.setTextColor(getResources().getColor(
                                        tv_label_white.resourceId));
                                label.setBackgroundResource(R.drawable.circle_question_wrong);
                            }
                        }
                        break;
                    case 4:// 主观题
                        // Subjective answers get no right or wrong colour. Outside exam mode an
                        // answered one only switches to the answered-subjective background.
                        isRight = q.isRight();
                        if (isRight.equals("0")) {// 未做
                            label.setTextColor(getResources().getColor(
                                    tv_label_blue.resourceId));
                            label.setBackgroundResource(R.drawable.circle_question_noanswer);
                        } else if (studyMode == QuestionActNew.StudyMode.EnumStudyMode_Exam) {
                            label.setTextColor(getResources().getColor(
                                    tv_label_white.resourceId));
                            label.setBackgroundResource(R.drawable.circle_subject_question);
                        } else {
                            label.setTextColor(getResources().getColor(
                                    tv_label_white.resourceId));
                            label.setBackgroundResource(R.drawable.circle_subject_question_answer);
                        }
                        break;
                    // Any other engine mode is always drawn as unanswered.
                    default:
                        label.setTextColor(getResources().getColor(
                                tv_label_blue.resourceId));
                        label.setBackgroundResource(R.drawable.circle_question_noanswer);
                }
            }

            return convertView;
        }

        class ViewHolder {
            public TextView label;
        }
    }

    /**
     * The confirm button reports the quit and then hands the paper in as fully done; the cancel
     * button leaves the user on this screen. Only the hand-in carries request code 99, so only its
     * reply reaches the 99 case in onResponse.
     */
    public void showQuitDialog() {
        this.showDialog(getString(R.string.app_alert), "您即将退出本次学习？",
                "已经完成", new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(int which, View view) {
                        reportQuit();
                        submitPaper(true);
                    }
                }, "继续学习", new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(int which, View view) {

                    }
                }, true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_layout:
                showQuitDialog();
                break;
            case R.id.title_bar_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onHandInFailed(int requestCode) {
        switch (requestCode) {
            // 99 is the request code submitPaper uses, so only a failed hand-in shows this retry
            // toast.
            case 99:
                ToastUtil.makeText(context, "试卷提交失败！请重新提交！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onQuitFailed(int resultcode) {
        switch (resultcode) {
            // Checks for the same code 99 as onHandInFailed and shows the same retry toast.
            case 99:
                ToastUtil.makeText(context, "试卷提交失败！请重新提交！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResponse(JSONObject json, int requestCode) {
        switch (requestCode) {
            case 99:
                // Studied subjective questions must be scored first, so the scoring screen opens
                // instead of the report.
                if (testPaper.getStudyedSubjectQuestions().size() > 0) {// 有主观题，进入评分页
                    Intent intent = new Intent(QuestionSelectActNew.this,
                            ScoreSubjectActNew.class);
                    startActivity(intent);
                    // The next screen is started first, and then every QuestionActNew and this
                    // screen are closed, so going back cannot return to the handed-in paper.
                    App.finishActivities(QuestionActNew.class);
                    finish();
                } else {
                    Intent intent = new Intent(QuestionSelectActNew.this,ReportActNew.class);
                    intent.putExtra("reportPaperId", testPaper.getPaperid());
                    intent.putExtra("learnType", testPaper.getLearnType());
                    startActivity(intent);
                    App.finishActivities(QuestionActNew.class);
                    finish();
                }

                break;
        }
    }


    /**
     * Builds the quit report from the logged-in user, the current course, the paper's learn type
     * and the study seconds. LearnTypeUtils derives the unit id from the learn type and the
     * current unit. Unlike submitPaper, this request is passed no request code.
     */
    public void reportQuit() {
        HashMap<String, String> argv = new HashMap<String, String>();
        argv.put("sessionid", App.getUser(context).getSessionid());
        argv.put("uid", App.getUser(context).getUid());
        argv.put("courseid", App.getInstance().currentCourse.getCourseId() + "");
        argv.put("unitid",
                LearnTypeUtils.getUnitId(testPaper.getLearnType(), App.getInstance()
                        .currentUnit)
        );
        argv.put("type", testPaper.getLearnType());
        argv.put("times", studySecond + ""); // 用户学习时间(数据类型：long 单位：秒)

        request("https://api.exam-service.example/App/quitlearning.ashx", argv);
    }

    /**
     * State "1" marks the paper as fully done and "2" as not fully done; showQuitDialog always
     * passes true. Accuracy is always sent as "0".
     */
    public void submitPaper(Boolean isallDone) {
        final HashMap<String, String> argv = new HashMap<String, String>();
        argv.put("sessionid", App.getUser(context).getSessionid());
        argv.put("uid", App.getUser(context).getUid());
        if (isallDone) {
            argv.put("state", "1");// 全做
        } else {
            argv.put("state", "2");// 未全做
        }
        argv.put("accuracy", "0");
        argv.put("paperid", testPaper.getPaperid());
        argv.put("lastqid", String.valueOf(lastQuestionId));

        // Code 99 is the code that onResponse, onHandInFailed and onQuitFailed check for.
        request("https://api.exam-service.example/App/handinpaper.ashx", argv, 99);
    }

    /**
     * Returns i as question_index and j as subquestion_index, in the same way a plain grid pick
     * returns its position and 0, then closes this screen.
     */
    @Override
    public void onSubquestionSelected(int i, int j) {
        Intent result = new Intent();
        result.putExtra("question_index", i);
        result.putExtra("subquestion_index", j);
        setResult(RESULT_OK, result);
        App.finishActivity(this);
    }
}
