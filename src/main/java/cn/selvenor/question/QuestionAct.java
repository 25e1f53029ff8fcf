/*
 * Runs one practice or exam session as a paged screen of questions. The shared test paper held by
 * App supplies one QuestionFragment per question in a ViewPager, and whichever page is showing is
 * bound into a single title fragment and remembered for the periodic answer submitter. Answers are
 * posted to the server one at a time, and each successful save becomes a handler message that
 * moves the pager. Three one-minute Handler loops report study time, online presence and
 * membership, while a background counter tracks idle seconds since the last touch. Leaving goes
 * through a hand-in or abandon request, an optional scoring screen and then the report screen,
 * whose result closes this activity.
 */
package cn.selvenor.question;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.TestPaper;
import cn.selvenor.domain.Unit;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.util.LearnTypeUtils;
import cn.selvenor.view.ConfirmDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import adapter.QuestionPagerAdapter;
import util.ApiRequest;
import util.AnswerSaver;
import util.DensityUtil;
import util.Logger;
import util.PaperHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAct extends BaseActivity {
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private TitleFragment titleFragment;
    protected ImageView fullImage; // for image full screen
    /**
     * Learn type string from the launching intent, compared against fixed codes throughout to
     * choose the unit id, whether time is reported and which hand-in path runs.
     */
    public String learnType;
    /**
     * Same object as App's testPaper when the activity is created; answers are written into its
     * question list, and it is serialized for the report screen.
     */
    public TestPaper testPaper;
    private Course course;
    /**
     * Running sum of every wasteTime passed to the save methods, sent as totalwastetime with each
     * save.
     */
    public int totalWasteTime;
    private ArrayList<Fragment> fragments;
    /**
     * Seconds since the last touch, advanced by 0.23 per TimeCounter tick and reset by
     * dispatchTouchEvent on down and up; going above 300 stops the counter.
     */
    public double idleSeconds = 0;
    /**
     * Loop condition of TimeCounter; clearing it ends the counter thread after its current sleep.
     */
    public boolean counting = true;
    /**
     * Index of the last question saved successfully, or moved to through message 0.
     */
    public int currentIndex = 0;
    /**
     * Pager positions removed from the wrong-answer book in this session; once it holds as many
     * entries as there are questions, the activity finishes.
     */
    public List<Integer> removedIndexes = new ArrayList<Integer>();
    private Unit unit;
    private String fromLearnType;
    private PaperHandler paperHandler;
    /**
     * Set from the same countable extra as countable, so after any count-changed broadcast it is
     * always the negation of countable.
     */
    public boolean countPaused = false;
    public String pendingNote = "";
    /**
     * Gates the study-time reports: while false, each elapsed window is dropped instead of sent.
     */
    public boolean countable = true;


    /**
     * Id of the question on the visible page, set only by bindQuestion; the answer submitter does
     * nothing while it is empty.
     */
    private String currentQuestionId;
    public void bindQuestion(Question question, int currentItem){
        // Calls for any page other than the one showing are ignored, so only the visible question
        // reaches the title and the tracked id.
        if(viewPager.getCurrentItem() != currentItem){
            return;
        }
        currentQuestionId = question.getqId();
        // A question without a knowpointcode stores an empty string, so the submitter never puts
        // null into its params.
        if(question.getKnowpointcode() != null){
            knowPointId = question.getKnowpointcode();
        }
        else {
            knowPointId = "";
        }
        // The title fragment is found lazily. On the first bind it does not exist yet and is
        // created with this question; because the field stays null, the next bind finds it by id
        // and updates it instead.
        if (titleFragment == null) {
            titleFragment = (TitleFragment) fragmentManager.findFragmentById(R.id.fragment_title);
            if (titleFragment == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.fragment_title, TitleFragment.newInstance(unit, course, question, learnType, fromLearnType));
                // commitAllowingStateLoss lets the add go through even after state was saved, at
                // the cost of the add not surviving a restore.
                ft.commitAllowingStateLoss();
            } else {
                titleFragment.setQuestion(question);
            }
        } else {
            titleFragment.setQuestion(question);
        }
    }

    private BroadcastReceiver countChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A missing extra is read as true, which makes countable true and countPaused false.
            countPaused = !intent.getBooleanExtra("countable", true);
            QuestionAct.this.countable = intent.getBooleanExtra("countable", true);
        }
    };

    private BroadcastReceiver countResumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The resume broadcast starts a fresh idle counter from zero.
            restartCounting();
        }
    };

    /**
     * Receives current-question data through answerSubmitTask; it is started at the end of
     * onCreate and stopped in onDestroy.
     */
    private AnswerSaver answerSaver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        App.addActivity(this);


        fragmentManager = this.getSupportFragmentManager();
        answerSaver = new AnswerSaver(context);

        QuestionFragment.active = true;
        // loadExtras must run before initViews, which reads testPaper's question list to build the
        // pages.
        loadExtras(getIntent());
        initViews();

        // Both receivers are unregistered in onDestroy, and the action strings must match exactly
        // what the senders broadcast.
        registerReceiver(countChangedReceiver, new IntentFilter("cn.bkw.question.COUNT_CHANGED"));
        registerReceiver(countResumeReceiver, new IntentFilter("cn.bkw.question.COUNT_RESUME"));
        // Start of the first study-time window, which studyTimeTask measures one minute later.
        startTime = System.currentTimeMillis();

        // Re-posts itself after each run, so membership is checked every 60 seconds until
        // onDestroy removes it.
        memberCheckTask = new Runnable() {
            @Override
            public void run() {
                QuestionAct.this.checkMembership();
                QuestionAct.this.handler.postDelayed(this, 60000);
            }
        };
        handler.postDelayed(memberCheckTask, 60000);
        
        // The study-time and online reports also run once a minute and re-post themselves;
        // hand-in, exit and the report screen remove them early.
        handler.postDelayed(studyTimeTask, 60000);
        handler.postDelayed(onlineTask, 60000);

        // Minimum horizontal fling distance: 70 dp converted to pixels for this screen's density.
        swipeThreshold = DensityUtil.dip2px(this, 70.0f);

        gestureDetector = new GestureDetector(this, gestureListener);
        // The guide is shown only in the first session: the flag defaults to true and is cleared
        // right after showing.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getBoolean("showGuide", true)) {
            new GuideDialog(this).show();
            sharedPref.edit().putBoolean("showGuide", false).apply();
        }

        // Started last, once testPaper and the views exist, because the task reads testPaper and
        // the bound question id.
        answerSaver.start(answerSubmitTask);
    }

    private Runnable memberCheckTask;
    /**
     * Asks the server whether the user's membership covers this course, reporting 60 seconds per
     * call. Errcodes 0 and 1 both let the session go on; any other code shows errmsg and closes
     * the activity when the dialog is confirmed. Network failures are only logged.
     */
    private void checkMembership(){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());
        params.put("market", App.market);
        params.put("courseid", course.getCourseId() + "");
        params.put("times", "60");
        ApiRequest.send("http://member.study.example:8080/member/isbuymember", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                handleResponse(json);
            }

            private void handleResponse(String json){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int errcode = jsonObject.optInt("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    if (errcode != 0 && errcode != 1) {
                        QuestionAct.this.showMessageDialog(errmsg, new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(int position, View btn) {
                                QuestionAct.this.finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Teardown removes the receivers, the paper handler, every self-posting Runnable and then
        // the answer saver, so none of the minute loops fires again after destruction.
        super.onDestroy();
        unregisterReceiver(countChangedReceiver);
        unregisterReceiver(countResumeReceiver);
        if (paperHandler != null){
            paperHandler.release();
            paperHandler = null;
        }
        if (studyTimeTask != null) {
            handler.removeCallbacks(studyTimeTask);
        }
        if (memberCheckTask != null) {
            handler.removeCallbacks(memberCheckTask);
        }
        if (onlineTask != null) {
            handler.removeCallbacks(onlineTask);
        }
        if (answerSaver != null) {
            answerSaver.stop();
        }
    }

    /**
     * Reads the session context from App rather than the intent, except for learnType and
     * fromLearnType. Some learn types replace the current unit with a fresh Unit carrying a
     * negative id; for example, learnType "17" gives unit id -3, which is later sent as unitid.
     * Any exception is only logged and can leave the fields partly set.
     */
    private void loadExtras(Intent intent) {
        testPaper = App.getInstance().testPaper;
        try {
            course = App.getInstance().currentCourse;
            fromLearnType = intent.getStringExtra("fromLearnType");
            learnType = intent.getStringExtra("learnType");
            unit = App.getInstance().currentUnit;

            if(TextUtils.equals(learnType, "5")){
                unit = new Unit();
                unit.setUnitid(-1);
            }
            if(TextUtils.equals(learnType, "17")){
                unit = new Unit();
                unit.setUnitid(-3);
            }
            if (TextUtils.equals(learnType, "30")) {
                unit = new Unit();
                unit.setUnitid(-5);
            }
            // Writes the intent's learn type into the shared paper, so isTimedMode and the hand-in
            // methods see it.
            testPaper.setLearnType(learnType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports study time once a minute. The seconds since startTime are capped at 60, and each
     * minute whose report failed adds 60 more: with 75 seconds elapsed and missedMinutes at 2, it
     * sends 60 + 120 = 180.
     */
    private Runnable studyTimeTask = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.getUser(QuestionAct.this.context).getSessionid());
            params.put("courseid", String.valueOf(QuestionAct.this.course.getCourseId()));
            String elapsedSeconds = "" + (System.currentTimeMillis() - QuestionAct.this.startTime)/1000;
            // lastTime marks the end of this window, and startTime moves to it whether or not the
            // report is sent.
            QuestionAct.this.lastTime = System.currentTimeMillis();
            elapsedSeconds = Integer.parseInt(elapsedSeconds) > 60 ? "60" : elapsedSeconds;
            params.put("times", String.valueOf(Integer.parseInt(elapsedSeconds) + 60 * QuestionAct.this.missedMinutes));
            params.put("type", QuestionAct.this.learnType);
            params.put("uid", App.getUser(QuestionAct.this.context).getUid());

            // When offline, paused or on learn type "15", the window is discarded (startTime moves
            // on) and the loop only reschedules.
            if(!isNetworkConnected() || QuestionAct.this.countable == false || QuestionAct.this.learnType.equals("15")){
                QuestionAct.this.startTime = QuestionAct.this.lastTime;
                QuestionAct.this.handler.postDelayed(this, 60000);
                return;
            }

            ApiRequest.send("http://api.study.example/App/setremainder.ashx", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    this.handleResponse(json);
                }

                private void handleResponse(String json){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int errcode = jsonObject.optInt("errcode");
                        if(errcode == 0){
                            // Only a clean errcode clears the backlog; other codes keep it for the
                            // next report.
                            QuestionAct.this.missedMinutes = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // What 1000 carries a text for the handler to show, here the unknown-JSON
                        // string.
                        QuestionAct.this.handler.obtainMessage(1000, QuestionAct.this.getString(R.string.unknown_json)).sendToTarget();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    // A network failure adds one minute to the next report's total.
                    QuestionAct.this.missedMinutes++;
                }
            });


            // Runs right after sending, not in the callbacks, so the next window starts now
            // whatever the outcome.
            QuestionAct.this.startTime = QuestionAct.this.lastTime;
            QuestionAct.this.handler.postDelayed(this, 60000);
        }
    };

    /**
     * Bounds of the current study-time window in milliseconds, shared by studyTimeTask and
     * saveStudyTime.
     */
    private long startTime = 0, lastTime = 0;
    /**
     * Consecutive failed minute reports; each adds 60 seconds to the next total sent, until a
     * report succeeds.
     */
    private int missedMinutes = 0;
    /**
     * Heartbeat sent once a minute while online; offline, it only reschedules. The errcode tested
     * below shows a notice that the account is signed in elsewhere, and on confirm it stops the
     * study-time and online loops and finishes.
     */
    private Runnable onlineTask = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<>();
            params.put("sessionid", App.getUser(QuestionAct.this.context).getSessionid());
            params.put("courseid", String.valueOf(QuestionAct.this.course.getCourseId()));
            params.put("type", QuestionAct.this.learnType);
            params.put("uid", App.getUser(QuestionAct.this.context).getUid());

            if(!isNetworkConnected()){
                QuestionAct.this.handler.postDelayed(this, 1000 * 60);
                return;
            }

            ApiRequest.send("http://api.study.example/App/setonline.ashx", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    this.handleResponse(json);
                }

                private void handleResponse(String json){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if(40057 == jsonObject.optInt("errcode")){
                            QuestionAct.this.showMessageDialog("您的账号在其他地方登录学习，您将被迫退出", new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(int position, View v) {
                                    QuestionAct.this.handler.removeCallbacks(QuestionAct.this.studyTimeTask);
                                    QuestionAct.this.handler.removeCallbacks(QuestionAct.this.onlineTask);
                                    QuestionAct.this.finish();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        QuestionAct.this.handler.obtainMessage(1000, QuestionAct.this.getString(R.string.unknown_json)).sendToTarget();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                }
            });


            // Rescheduled whatever the response, so the heartbeat continues after errors.
            QuestionAct.this.handler.postDelayed(this, 1000*60);
        }
    };


    /**
     * Builds one QuestionFragment per question, each given a bundle holding only its index, and
     * then opens the page where the paper was last left.
     */
    private void initViews() {
        setContentView(R.layout.activity_question);
        fullImage = (ImageView) findViewById(R.id.full_img);

        viewPager = (ViewPager) findViewById(R.id.view_pager_question);
        int questionsCount = testPaper.getQuestionList().size();

        fragments = new ArrayList<>();
        for (int i=0; i < questionsCount; i++) {
            Fragment questionFragment = QuestionFragment.newInstance(getIntent());
            Bundle questionFragmentArgs = new Bundle();
            questionFragmentArgs.putInt("index", i);
            questionFragment.setArguments(questionFragmentArgs);
            fragments.add(questionFragment);
        }

        QuestionPagerAdapter viewPagerAdapter = new QuestionPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(viewPagerAdapter);
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                System.gc();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                System.gc();
            }

            @Override
            public void onPageSelected(int position) {
                System.gc();
                // The adapter's fragment for the new position; its question may not be loaded yet,
                // and in that case no binding happens here.
                QuestionFragment questionFragment = (QuestionFragment) ((QuestionPagerAdapter)viewPager.getAdapter()).getItem(position);
                if (questionFragment != null && questionFragment.getQuestion() != null) {
                    bindQuestion(questionFragment.getQuestion(), position);
                }
                Logger.debug(tag, "onPageSelected, pos="+position);
            }
        };
        viewPager.setOnPageChangeListener(pageChangeListener);
        // getLastqid is used as a pager position; ViewPager clamps positions outside the page
        // range.
        int lastIndex = testPaper.getLastqid();
        viewPager.setCurrentItem(lastIndex);
        // Selecting position 0 on a pager already at 0 fires no onPageSelected, so the first
        // question is bound by hand.
        if(lastIndex == 0){
            bindQuestion(testPaper.getQuestionList().get(0), lastIndex);
        }
    }

    /**
     * The explain pane lives in the current question fragment's child fragment manager. This flips
     * it between shown and hidden, and does nothing when the pane was never added.
     */
    public void toggleExplain() {
        QuestionFragment questionFragment = (QuestionFragment) fragments.get(viewPager.getCurrentItem());
        ExplainFragment explainFragment = (ExplainFragment) questionFragment.getChildFragmentManager().findFragmentById(R.id.lyt_explain);
        if(explainFragment == null) {
            Logger.debug(tag, "explainFragment is null");
            return;
        }
        if(explainFragment.isVisible()){
            questionFragment.hideExplain();
        }
        else {

            questionFragment.showExplain();
        }
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * True for learn type "7" while the current page has not yet been removed from the
     * wrong-answer book.
     */
    public boolean isWrongBookMode() {
        return TextUtils.equals(testPaper.getLearnType(), "7") && !removedIndexes.contains(getCurrentPosition());
    }

    /**
     * Message 0 comes from a successful answer save, with arg1 as the index and arg2 as 1 when
     * isUp. Message 3 opens the report screen.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 0:
                currentIndex = msg.arg1;
                // obj, when set, is unboxed into the isRight argument, and the last argument is
                // always false, so this path never raises message 1.
                goToQuestion(1 == msg.arg2, currentIndex, msg.obj == null ? false : (Boolean)msg.obj, false);
                break;
            case 3:
                Intent i = new Intent();
                i.setClass(context, ReportAct.class);
                i.putExtra("learnType", learnType);
                i.putExtra("fromLearnType", fromLearnType);
                App.getInstance().confirmOnExit = true;
                // Round-trips the paper through Gson to give the report screen its own copy, so
                // later edits to testPaper do not reach it.
                App.getInstance().currentTestPaper = new Gson().fromJson(new Gson().toJson(testPaper), TestPaper.class);
                // Request 6 makes onActivityResult pass the report's result on and finish.
                startActivityForResult(i, 6);
                // Timed modes keep reporting while the report is shown; other modes stop both
                // minute loops here.
                if (!isTimedMode()) {
                    handler.removeCallbacks(studyTimeTask);
                    handler.removeCallbacks(onlineTask);
                }
                break;
        }
    }

    /**
     * Returns at once when isRight is true. An index inside the paper moves the pager. Past the
     * end, bLastQuestion raises message 1; otherwise a last-question notice is posted as message
     * 1000.
     */
    public void goToQuestion(boolean isUp, int index, boolean isRight, boolean bLastQuestion) {
        if (isRight) {
            return;
        }
        if (index < testPaper.getQuestionList().size()) {
            viewPager.setCurrentItem(index);
        }
        else if (index >= testPaper.getQuestionList().size() && bLastQuestion){
            handler.obtainMessage(1).sendToTarget();
        } else {
            handler.obtainMessage(1000, "已经是最后一题").sendToTarget();
        }

    }

    /**
     * Moves one page on; on the last page ViewPager clamps and stays put.
     */
    public void nextQuestion(){
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Stores the answer in the paper, then posts it with the paper's running score figures. Only a
     * response with errcode 0 moves on, through message 0 carrying the index and isUp as 1 or -1.
     * Failures are logged and leave the pager where it is.
     */
    public void saveAnswer(final String useranswer, final int index, final int wasteTime, final boolean isUp, boolean bLastQuestion) {
        final Question question = testPaper.getQuestionList().get(index);
        question.setUseranswer(useranswer);

        // get returned this same object, so the answer is already in the list before this write.
        testPaper.getQuestionList().set(index, question);

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this.context).getSessionid());
        params.put("uid", App.getUser(this.context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("qid", question.getqId());
        params.put("courseid", course.getCourseId() + "");
        params.put("wastetime", wasteTime + "");
        // Added before the request is sent, so a failed save still counts toward totalwastetime.
        totalWasteTime += wasteTime;
        params.put("useranswer", useranswer);
        params.put("isright", question.isRight());
        params.put("score", question.getScore(testPaper.getFenzhi()));
        params.put("rightnum", testPaper.getRightNum());
        params.put("wrongnum", testPaper.getWrongNum());
        params.put("accuracy", testPaper.getAccuracy());
        params.put("totalwastetime", totalWasteTime + "");
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("type", learnType);
        params.put("suff", testPaper.getSuff());
        String unitId;
        // A missing unit is replaced by one with id -1 and kept in the field, so later saves and
        // the answer submitter send -1 too.
        if(unit != null){
            if(unit.getUnitid() != null) {
                unitId = String.valueOf(unit.getUnitid());
            }
            else {
                unitId = "-1";
            }
        }
        else {

            unit = new Unit();
            unit.setUnitid(-1);
            unitId = "-1";
        }
        params.put("unitid", unitId);
        // lastqid is the pager index, not the question id.
        params.put("lastqid", String.valueOf(index));
        params.put("letter", toLetters(useranswer, question));
        ApiRequest.send("https://api.study.example/App/saveanswerinfo.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                this.handleResponse(s);
            }

            private void handleResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.optInt("errcode") == 0){
                        currentIndex = index;
                        Message msg = handler.obtainMessage(0, currentIndex, isUp ? 1 : -1);
                        msg.obj = bLastQuestion;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }



    /**
     * Sends the same request as saveAnswer, but the question id comes from the caller and the
     * answer is not written into the paper. isright and score are still read from the question at
     * index, so they reflect whatever answer it already holds.
     */
    public void saveAnswerById(final String useranswer, String qid, final int index, final int wasteTime, final boolean isUp, boolean bLastQuestion) {
        final Question question = testPaper.getQuestionList().get(index);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this.context).getSessionid());
        params.put("uid", App.getUser(this.context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("qid", qid);
        params.put("courseid", course.getCourseId() + "");
        params.put("wastetime", wasteTime + "");
        totalWasteTime += wasteTime;
        params.put("useranswer", useranswer);
        params.put("isright", question.isRight());
        params.put("score", question.getScore(testPaper.getFenzhi()));
        params.put("rightnum", testPaper.getRightNum());
        params.put("wrongnum", testPaper.getWrongNum());
        params.put("accuracy", testPaper.getAccuracy());
        params.put("totalwastetime", totalWasteTime + "");
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("type", learnType);
        params.put("suff", testPaper.getSuff());
        String unitId;
        if(unit != null){
            if(unit.getUnitid() != null) {
                unitId = String.valueOf(unit.getUnitid());
            }
            else {
                unitId = "-1";
            }
        }
        else {

            unit = new Unit();
            unit.setUnitid(-1);
            unitId = "-1";
        }
        params.put("unitid", unitId);
        params.put("lastqid", String.valueOf(index));
        params.put("letter", toLetters(useranswer, question));
        ApiRequest.send("https://api.study.example/App/saveanswerinfo.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                this.handleResponse(s);
            }

            private void handleResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if(jsonObject.optInt("errcode") == 0){
                        currentIndex = index;
                        Message msg = handler.obtainMessage(0, currentIndex, isUp ? 1 : -1);
                        msg.obj = bLastQuestion;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Save with bLastQuestion false, so message 0 carries obj false and goToQuestion either moves
     * or posts the notice.
     */
    public void saveAnswerQuick(final String useranswer, final int index, final int wasteTime, final boolean isUp){
        saveAnswer(useranswer, index, wasteTime, isUp, false);
    }

    /**
     * Request 6 is the report screen: its result is handed to this activity's caller and the
     * session closes. With RESULT_OK, request 5 from the score screen hands the paper in, and the
     * other code starts a PaperHandler request that is kept so onDestroy can release it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6) {
            setResult(resultCode, data);
            finish();
        } else if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 5: handInPaper(); break;
                case 32767:
                    paperHandler = new PaperHandler(this);
                    paperHandler.request(null, null);
                    break;
            }
        }
    }

    private boolean keepAlive;

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Override
    public void onBackPressed() {
        // An overlay fragment in the content view, such as the result or select screen, is closed
        // by the default back handling instead of leaving.
        Fragment overlayFragment = fragmentManager.findFragmentById(android.R.id.content);
        if(overlayFragment != null){
            super.onBackPressed();
            Logger.debug(tag, "SelectFragment is show and close it");
            return;
        }
        Logger.debug(tag, "SelectFragment is not show");
        // When confirmOnExit is off, back leaves without a dialog, stops the minute loops and
        // turns the shared flag on.
        if (!App.getInstance().confirmOnExit) {


            App.getInstance().confirmOnExit = true;
            super.onBackPressed();
            handler.removeCallbacks(studyTimeTask);
            handler.removeCallbacks(onlineTask);
            return;
        }

        // Otherwise the user chooses between finishing, which hands in and scores, and quitting
        // midway, which saves time, abandons with state 2 and stops the idle counter.
        showDialog(getString(R.string.app_alert), "您即将退出本次学习？", "已经完成", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(int position, View v) {
                QuestionAct.this.completePaper();
            }
        }, "中途退出", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(int position, View v) {
                QuestionAct.this.saveStudyTime();
                QuestionAct.this.abandonPaper();
                QuestionAct.this.counting=false;
                QuestionAct.this.idleSeconds=0;



            }
        }, true);
    }

    /**
     * Hands the paper in with state 2 and closes without a report. For learn types "5" and "6" the
     * accuracy sent is the paper's right-record count, otherwise its accuracy string; the paper is
     * read from App, not from the field.
     */
    private void abandonPaper(){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this).getSessionid());
        params.put("uid", App.getUser(this).getUid());
        params.put("state", "2");
        TestPaper paper = App.getInstance().testPaper;
        if (TextUtils.equals("5", paper.getLearnType()) || TextUtils.equals("6", paper.getLearnType())){
            params.put("accuracy", String.valueOf(paper.getRightRecord()));
        } else {
            params.put("accuracy", paper.getAccuracy());
        }

        params.put("paperid", paper.getPaperId());
        request("http://api.study.example/App/handinpaper.ashx", params);
        handler.removeCallbacks(studyTimeTask);
        handler.removeCallbacks(onlineTask);
        // finish is called at once, without waiting for the request's result.
        finish();
    }

    /** 已经完成（退出对话框与最后一题后的小结）：记学习时间并交卷 */
    void completePaper() {
        // Study time is saved before finishPaper stops the minute loops, so the last partial
        // window is still reported.
        saveStudyTime();
        finishPaper();
        counting = false;
        idleSeconds = 0;
    }

    /**
     * Sends the same hand-in as abandonPaper but with state 1, then goes on to the score flow
     * instead of closing.
     */
    private void finishPaper(){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this).getSessionid());
        params.put("uid", App.getUser(this).getUid());
        params.put("state", "1");
        TestPaper paper = App.getInstance().testPaper;
        if (TextUtils.equals("5", paper.getLearnType()) || TextUtils.equals("6", paper.getLearnType())){
            params.put("accuracy", String.valueOf(paper.getRightRecord()));
        } else {
            params.put("accuracy", paper.getAccuracy());
        }
        params.put("paperid", paper.getPaperId());
        request("http://api.study.example/App/handinpaper.ashx", params);
        handler.removeCallbacks(studyTimeTask);
        handler.removeCallbacks(onlineTask);
        openScoreScreen();
    }

    /**
     * Fires loadInitData without waiting for it, then collects the questions whose isRight is not
     * "0" and whose enginemode is 4. With none, the paper is handed in directly. Otherwise they
     * are stored in App for ScoreSubjectAct, whose OK result under request 5 hands in later.
     */
    private void openScoreScreen(){
        loadInitData();
        List<Question> testPaperQuestionList = testPaper.getQuestionList();

        List<Question> resultQuestionList = new ArrayList<>();
        for (Question question : testPaperQuestionList) {
            int enginemode = question.getEnginemode();
            if (!"0".equals(question.isRight()) && enginemode == 4) {
                resultQuestionList.add(question);
            }
        }
        if (resultQuestionList.size() == 0){
            handInPaper();
        } else {
            App.getInstance().scoreQuestions = resultQuestionList;
            startActivityForResult(new Intent(this.context, ScoreSubjectAct.class), 5);
        }
    }

    /**
     * Timed modes skip the server call and go straight to the report through message 3. Other
     * modes send state 1 as request 4, whose response also ends in message 3.
     */
    public void handInPaper(){
        if(isTimedMode()){
            handler.sendEmptyMessage(3);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this.context).getSessionid());
        params.put("uid", App.getUser(this.context).getUid());
        params.put("state","1");
        if (TextUtils.equals("5", testPaper.getLearnType()) || TextUtils.equals("6", testPaper.getLearnType())) {
            params.put("accuracy", String.valueOf(testPaper.getRightRecord()));
        } else {
            params.put("accuracy", testPaper.getAccuracy());
        }
        params.put("paperid", testPaper.getPaperId());
        request("http://api.study.example/App/handinpaper.ashx", params, 4);
    }

    /**
     * Turns a comma-separated list of option ids into letters by option position, in option order
     * rather than answer order: options [x, y, z] with answer "z,x" give "A,C". Only the first six
     * options get a letter, a repeated id in the answer repeats its letter, and a question without
     * option ids gives an empty string. answers must not be null.
     */
    private String toLetters(String answers, Question question) {
        String letters = "";
        String[] optionIDs = question.getOptionIDs();
        String[] split = answers.split(",");
        if(optionIDs == null || split == null){
            return "";
        }
        for (int i=0; i < optionIDs.length; i++) {
            for(int j=0; j < split.length; j++){
                if (optionIDs[i].equals(split[j])) {
                    // Index 0 is always the first match, so A never needs a leading comma.
                    if(i == 0) letters += "A";
                    if(i == 1) {
                        if("".equals(letters))
                            letters += "B";
                        else
                            letters += ",B";
                    }
                    if(i == 2) {
                        if("".equals(letters))
                            letters += "C";
                        else
                            letters += ",C";
                    }
                    if(i == 3) {
                        if("".equals(letters))
                            letters += "D";
                        else
                            letters += ",D";
                    }
                    if(i == 4) {
                        if("".equals(letters))
                            letters += "E";
                        else
                            letters += ",E";
                    }
                    if(i == 5) {
                        if("".equals(letters))
                            letters += "F";
                        else
                            letters += ",F";
                    }
                }
            }
        }
        return letters;
    }

    /**
     * Asks the server for the paper's init data only to refresh its wastetime; the errcode checked
     * below triggers invalid-session handling. The unit id comes from LearnTypeUtils for the
     * paper's learn type.
     */
    private void loadInitData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this.context).getSessionid());
        params.put("uid", App.getUser(this.context).getUid());
        params.put("paperid", testPaper.getPaperId());
        params.put("courseid", course.getCourseId() + "");
        params.put("type", testPaper.getLearnType());

        params.put("unitid", LearnTypeUtils.getUnitId(testPaper.getLearnType(), unit));
        params.put("videosource", "aly");

        ApiRequest.send("http://api.study.example/App/loadinitbylid_v2.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                this.handleResponse(json);
            }

            private void handleResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (40051 == jsonObject.optInt("errcode")) {
                        QuestionAct.this.handleInvalidSession(App.getUser(QuestionAct.this.context).getSessionid());
                    }
                    testPaper.setWastetime(jsonObject.optInt("wastetime"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
    }

    /**
     * Removes the current question from the server's wrong-answer list as request 2; onResponse
     * then records the page and moves on.
     */
    public void removeFromWrongBook(){
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this.context).getSessionid());
        params.put("uid", App.getUser(this.context).getUid());
        params.put("kaoqi", testPaper.getKaoqi());
        params.put("qid", testPaper.getQuestionList().get(getCurrentPosition()).getqId());
        params.put("suff", testPaper.getSuff());
        request("http://api.study.example/App/removeincorrect.ashx", params, 2);
    }

    /**
     * Request 2 records the page, advances, notifies and finishes once every question has been
     * removed. Request 4 means the hand-in was accepted, so the report opens through message 3.
     */
    @Override
    protected void onResponse(JSONObject jsonObject, int requestID) {
        super.onResponse(jsonObject, requestID);
        switch (requestID) {
            case 2:
                removedIndexes.add(getCurrentPosition());
                nextQuestion();
                showMessage("已经将本题从错题库中移除");
                if (testPaper.getQuestionList().size() <= removedIndexes.size()) {
                    finish();
                }
                break;
            case 4:
                handler.sendEmptyMessage(3);
                break;
        }
    }

    /**
     * Learn type "31" depends on the global brushQuestionMode and counts as timed only when it is
     * 1. The listed types are always timed, and every other type, including null, is not.
     */
    public boolean isTimedMode() {
        if(TextUtils.equals("31", testPaper.getLearnType())) {
            if (MainAct.brushQuestionMode == 1) {
                return true;
            } else if (MainAct.brushQuestionMode == 2) {
                return false;
            } else {
                return false;
            }
        }
        return TextUtils.equals("2", testPaper.getLearnType())
                || TextUtils.equals("12", testPaper.getLearnType())
                || TextUtils.equals("7", testPaper.getLearnType())
                || TextUtils.equals("13", testPaper.getLearnType())
                || TextUtils.equals("15", testPaper.getLearnType())
                || TextUtils.equals("16", testPaper.getLearnType());
    }

    /**
     * Flings across at least swipeThreshold pixels matter only at the ends of the pager. On the
     * first page, a rightward fling over 300 px/s shows a first-question notice unless a
     * SelectFragment covers the screen. On the last page, a leftward fling over 300 px/s opens the
     * result overlay.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
            if (Math.abs(motionEvent1.getX() - motionEvent2.getX()) > swipeThreshold) {
                int position = viewPager.getCurrentItem();
                // Middle pages are left to ViewPager; dispatchTouchEvent ignores this return value
                // anyway.
                if (position > 0 && position < testPaper.getQuestionList().size() - 1) {
                    return true;
                }
                if (position == 0) {
                    Fragment f = fragmentManager.findFragmentById(android.R.id.content);
                    if (velocityX > 300 && (null == f || !(f instanceof SelectFragment))) {
                        showMessage("已经是第一题");
                    }
                } else if (position == testPaper.getQuestionList().size() - 1) {
                    if (velocityX < -300) {
                        // If the last question has its own option pager that is not yet on its
                        // final page, the fling belongs to that pager and no result overlay opens.
                        if (fragments != null && fragments.size() > position) {
                            Fragment fragment = fragments.get(position).getChildFragmentManager().findFragmentById(R.id.lyt_title_option);
                            if (fragment instanceof OptionPagerFragment) {
                                OptionPagerFragment optionPagerFragment = (OptionPagerFragment) fragment;
                                if (optionPagerFragment.getViewPager().getCurrentItem() + 1 != optionPagerFragment.getViewPager().getAdapter().getCount()) {
                                    return true;
                                }
                            }
                        }
                        Fragment overlayFragment = fragmentManager.findFragmentById(android.R.id.content);
                        // Added only once: a ResultFragment already on top blocks a second one,
                        // and the back stack entry lets onBackPressed remove it.
                        if (overlayFragment == null || !(overlayFragment instanceof ResultFragment)) {
                            Bundle bs = new Bundle();
                            // The title's static time string and the live session objects go into
                            // the bundle by serialization.
                            bs.putString("time", TitleFragment.time);
                            bs.putSerializable("testPaper", testPaper);
                            bs.putSerializable("course", course);
                            bs.putSerializable("unit", unit);
                            bs.putString("learnType", learnType);
                            bs.putString("fromLearnType", fromLearnType);
                            fragmentManager.beginTransaction().add(android.R.id.content, ResultFragment.newInstance(bs)).addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                }
            }
            return super.onFling(motionEvent1, motionEvent2, velocityX, velocityY);
        }
    };
    private GestureDetector gestureDetector;
    private int swipeThreshold;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any down or up resets the idle timer, so only a stretch with no touches reaches the
        // 300-second limit.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: idleSeconds=0; break;
            case MotionEvent.ACTION_UP: idleSeconds=0; break;
        }
        // Fed before super, so flings are seen even when a child view consumes the touch.
        gestureDetector.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    /**
     * Run by answerSaver; builds the current question's ids and hands them over with the learn
     * type. It waits until bindQuestion has set a question id. fromLearnType wins when it is set
     * and differs from learnType. A unitid that is null or 0 becomes "-1", and with no unit the
     * key is left out.
     */
    private TimerTask answerSubmitTask = new TimerTask() {
        @Override
        public void run() {
            if (testPaper == null || TextUtils.isEmpty(currentQuestionId)) {
                return;
            }
            
            String learnType = QuestionAct.this.learnType;
            if (!TextUtils.isEmpty(fromLearnType) && !TextUtils.equals(QuestionAct.this.learnType, fromLearnType)) {
                learnType = fromLearnType;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("paperid", testPaper.getPaperId());
            params.put("questionid", currentQuestionId);
            params.put("knowpointid", knowPointId);
            if(unit != null){
                if(unit.getUnitid() != null && unit.getUnitid() != 0) {
                    params.put("unitid", String.valueOf(unit.getUnitid()));
                    
                }
                else {
                    params.put("unitid", "-1");
                }
            }


            answerSaver.submit(params, learnType);
        }
    };

    /**
     * Knowpointcode of the bound question, or an empty string when the question has none.
     */
    private String knowPointId;

    /**
     * One-off version of studyTimeTask for leaving the session. It sends the capped seconds since
     * startTime without the failed-minute backlog and does not reschedule. The same skip
     * conditions apply, and startTime always moves to now.
     */
    public void saveStudyTime(){

        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(QuestionAct.this.context).getSessionid());
        params.put("courseid", String.valueOf(QuestionAct.this.course.getCourseId()));
        String elapsedSeconds = "" + (System.currentTimeMillis() - QuestionAct.this.startTime) / 1000;
        QuestionAct.this.lastTime = System.currentTimeMillis();
        elapsedSeconds = Integer.parseInt(elapsedSeconds) > 60 ? "60" : elapsedSeconds;
        params.put("times", elapsedSeconds);
        params.put("type", QuestionAct.this.learnType);
        params.put("uid", App.getUser(QuestionAct.this.context).getUid());

        if (!isNetworkConnected() || QuestionAct.this.countable == false || QuestionAct.this.learnType.equals("15")) {
            QuestionAct.this.startTime = QuestionAct.this.lastTime;
            return;
        }

        ApiRequest.send("http://api.study.example/App/setremainder.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                this.handleResponse(json);
            }

            private void handleResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int errcode = jsonObject.optInt("errcode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    QuestionAct.this.handler.obtainMessage(1000, QuestionAct.this.getString(R.string.unknown_json)).sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        QuestionAct.this.startTime = QuestionAct.this.lastTime;
    }

    /**
     * Current idle counter thread; restartCounting interrupts it before starting the next.
     */
    private Thread counterThread;
    /** 空闲计时重新开始：只留一个计时线程 */
    public void restartCounting(){
        // counting must be true before the new thread starts, or its loop would end at once.
        counting = true;
        idleSeconds = 0;
        if (counterThread != null) {
            // The interrupt ends the old loop at its next sleep.
            counterThread.interrupt();
        }
        counterThread = new Thread(new TimeCounter());
        counterThread.start();
    }
    @Override
    public void onResume() {
        // Every return to the screen starts idle counting from zero.
        restartCounting();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Stops the counter after its current tick; onResume starts a new one.
        counting = false;
        super.onPause();
    }
    /**
     * Background loop that adds 0.23 idle seconds every 230 ms and pings its handler after each
     * tick; going above 300 idle seconds takes about 1305 ticks.
     */
    class TimeCounter implements Runnable {
        @Override
        public void run() {
            while (counting) {
                try {
                    Thread.sleep(230);
                    idleSeconds += 0.23;
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return;
                }
                handler.sendEmptyMessage(1);
            }
        }
        /**
         * Created with the TimeCounter, which restartCounting builds on the main thread, so the
         * checks run there. Above 300 idle seconds it stops counting, clears the idle time and
         * broadcasts a pause action.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (idleSeconds > 300) {
                        counting = false;
                        idleSeconds = 0;
                        sendBroadcast(new Intent("cn.bkw.question.COUNT_PASUE"));
                    }
                }
            }
        };
    }
}
