/*
 * Runs a live-course home screen: it loads the course's current live session, its grouped lessons,
 * an upcoming-session notice, teacher details and a list of past terms, then plays either the live
 * stream or the first replay. Network replies arrive in onResponse, tagged with an action code,
 * and each branch posts a numbered message to the shared Handler, which then calls the next step
 * on the main thread. The chain runs lesson data (0), live list refresh, term list (1), player
 * setup, playback, and then past-term loading (3, then 2). The lesson maps, title lists and
 * adapters are shared across these steps, so each step depends on the earlier ones having filled
 * them.
 */
package cn.selvenor.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.LiveCourse;
import cn.selvenor.domain.PastLesson;
import cn.selvenor.domain.PublicCourse;
import cn.selvenor.domain.ReplayCourse;
import cn.selvenor.pc.PackageListAct;
import cn.selvenor.view.CircleNetworkImage;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.ToastUtil;
import cn.selvenor.vitamio.BaseVideoActivity;
import cn.selvenor.vitamio.VitamioMediaController;
import cn.selvenor.vitamio.VitamioVideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import adapter.CourseExpandableAdapter;
import util.ApiRequest;
import util.AnswerSaver;
import util.DensityUtil;
import util.DownloadUtil;
import util.IpUtil;
import util.LearnRecorder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the video host for its VitamioVideoView: it reacts to fullscreen changes, supplies share
 * text and handles download requests coming from the player.
 */
public class LiveHomeAct extends BaseVideoActivity implements VitamioVideoView.NetworkChangeListener,
        VitamioVideoView.ScaleChangeListener, VitamioVideoView.DownloadListener {
    /**
     * Read from the launching Intent and defaults to true, in which case the course extra is
     * ignored and the app-wide current course is used.
     */
    private boolean fromHomeFragment;
    private PublicCourse publicCourse;
    private Course course;
    /**
     * Holds the raw JSON reply of the free-learning check, and stays null until that request
     * succeeds; openChatRoom reads errcode and errmsg from it.
     */
    private JSONObject freeCheckResult;

    private View liveItemView;
    private View nextNoticeView;
    private LearnRecorder studyTimer;
    private TabLayout tabLayout;
    private View bottomLayout;

    /**
     * Start time of the announced next session, parsed in showNextNotice; updateCountdown returns
     * at once while it is null.
     */
    private Date nextNoticeTime;
    private TeacherInfo teacherInfo;
    /**
     * Terms returned by the term-list request; only set when the reply has at least one item, so
     * initPastLessons and the popup can read index 0.
     */
    private ArrayList<PastLesson> pastLessonList;

    private VitamioVideoView videoView;
    private VitamioMediaController mediaController;
    private LiveCourse liveCourse;
    /**
     * True when the live stream is playing and false for a replay; getShareContent uses it to
     * choose the chat-room id and the share title prefix.
     */
    private boolean isLiveNow;
    /**
     * Created in startPlayback and run with refreshTask; stopped in onDestroy.
     */
    private AnswerSaver heartbeatTimer;
    /**
     * Channel of whatever is playing, read by refreshTask on each tick; while it is empty, no
     * report is sent.
     */
    private String channelNumber;
    private View videoLayout;

    private CourseExpandableAdapter liveAdapter;
    /**
     * Children keyed by group title, with the titles list giving display order; the adapter holds
     * these same instances, so they are cleared and refilled in place rather than replaced.
     */
    private HashMap<String, ArrayList<ReplayCourse>> liveLessons;
    private ArrayList<String> liveGroupTitles;
    private ExpandableListView liveListView;

    private CourseExpandableAdapter pastAdapter;
    /**
     * Same layout as liveLessons, filled by action code 2 for the term picked in the popup.
     */
    private HashMap<String, ArrayList<ReplayCourse>> pastLessons;
    private ArrayList<String> pastGroupTitles;
    private ExpandableListView pastListView;
    private TextView pastLessonPopText;
    private PastLessonPopup pastLessonPopup;

    /**
     * 初始化课程
     */
    private void initCourseData() {
        Intent intent = getIntent();
        // The default of true means a missing extra is treated as coming from the home fragment.
        fromHomeFragment = intent.getBooleanExtra("fromHomeFragment", true);
        publicCourse = (PublicCourse) intent.getSerializableExtra("publicCourse");
        if (!fromHomeFragment) {
            course = (Course) intent.getSerializableExtra("course");
        }
        // Covers both the home-fragment case and an Intent that carries no course extra.
        if (course == null) course = App.getInstance().currentCourse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_home);

        initCourseData();
        Intent intent = getIntent();
        if (intent != null) {
            // The check is only started here; its reply lands asynchronously, and openChatRoom
            // treats a reply that has not yet arrived as no permission.
            if (intent.getBooleanExtra("needCheckFree", false)) {
                checkFreeLearning();
            }
            initViews();
            // termId 0 requests the default lesson data, which is answered under action code 0 and
            // starts the whole loading chain.
            requestLessonData(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null) {
            // Tells the player the screen is in the foreground (1); onPause passes 0. The study
            // timer is paired the same way, so only visible time is recorded.
            videoView.setLifecycleState(1);
        }

        if (studyTimer != null) {
            studyTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.setLifecycleState(0);
        }

        if (studyTimer != null) {
            studyTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (heartbeatTimer != null) {
            heartbeatTimer.stop();
        }

        if (studyTimer != null) {
            studyTimer.stop();
        }

        // Stops the once-a-second countdown loop; otherwise updateCountdown would keep re-posting
        // itself after the screen is gone.
        handler.removeMessages(6);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves fullscreen; a later press releases the player and then
        // closes the screen.
        if (videoView != null && videoView.isFullscreen()) {
            videoView.setFullscreen(false);
        } else {
            if (videoView != null) {
                videoView.release(true);
            }
            super.onBackPressed();
        }
    }

    /**
     * 从服务器检查免费学习状态
     */
    private void checkFreeLearning() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.getUser(context).getSessionid());
        params.put("uid", App.getUser(context).getUid());

        // Without a valid course id there is nothing to check, so the screen closes and a toast
        // reports that the course could not be found.
        if (course == null || course.getCourseId() == 0) {
            finish();
            ToastUtil.makeText(context, "获取不到当前课程", Toast.LENGTH_SHORT).show();
            return;
        }

        params.put("courseid", course.getCourseId() + "");
        params.put("type", "26");

        ApiRequest.send("https://api2.studyhub.example/Api/checkfreelearningstate.ashx", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Stored as-is for openChatRoom to read later; a reply that fails to parse
                    // leaves the field null.
                    freeCheckResult = json;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error shows a dialog whose button closes the screen.
                showMessageDialog("获取数据出错-free-error", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which, View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 打开聊天室
     */
    private void openChatRoom(final ReplayCourse replay) {
        // When the check was requested, entry depends on the stored reply: errcode -1 offers the
        // package list, 0 shows errmsg and then opens the room, and any other code does nothing.
        if (getIntent().getBooleanExtra("needCheckFree", false)) {
            if (freeCheckResult == null) {
                showMessage("未检查到您的观看权限！");
            } else {
                final int errcode = freeCheckResult.optInt("errcode");
                final String errmsg = freeCheckResult.optString("errmsg");
                // Confirming opens PackageListAct with the public course; cancelling just closes
                // the dialog.
                if (errcode == -1) {
                    showConfirmDialog("提示", errmsg, "确定", new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View v) {
                            startActivity(new Intent(context, PackageListAct.class).putExtra("publicCourse", publicCourse));
                        }
                    }, "取消", new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View v) {
                        }
                    });
                } else if (errcode == 0) {
                    showMessageDialog(errmsg, new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(int which, View v) {
                            Intent intent = new Intent(LiveHomeAct.this, ChatRoomAct.class);
                            intent.putExtra("LearnType", "26");

                            // A null replay means the live banner was tapped, so the current
                            // liveCourse is sent; otherwise the chosen lesson is sent as a replay.
                            if (replay == null) {
                                intent.putExtra("isReplay", false);
                                intent.putExtra("data", liveCourse);
                            } else {
                                intent.putExtra("isReplay", true);
                                intent.putExtra("data", replay);
                            }

                            intent.putExtra("fromPublicCourseLive", false);
                            intent.putExtra("course", course);
                            startActivity(intent);
                        }
                    });
                }
            }
        } else {
            // Without a free-learning check, the chat room opens directly, with the same extras as
            // the errcode 0 path.
            Intent intent = new Intent(this, ChatRoomAct.class);
            intent.putExtra("LearnType", "26");
            if (replay == null) {
                intent.putExtra("isReplay", false);
                intent.putExtra("data", liveCourse);
            } else {
                intent.putExtra("isReplay", true);
                intent.putExtra("data", replay);
            }
            intent.putExtra("fromPublicCourseLive", false);
            intent.putExtra("course", course);
            startActivity(intent);
        }
    }

    /**
     * 向服务器请求课程相关的数据
     */
    private void requestLessonData(int termId) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("courseid", course.getCourseId() + "");
            map.put("ip", IpUtil.getIp());
            map.put("from", "androidapp");
            map.put("videosource", "aly");
            // Term 0 is sent as an empty termid, and its reply uses action code 0 (live data); any
            // other term uses action code 2 and fills the past-lesson list instead.
            map.put("termid", termId == 0 ? "" : termId + "");
            map.put("definition", "ld");
            // Any exception while building the parameters, such as course being null, is caught
            // and reported with a generic network-error message.
            request("http://api.studyhub.example/App/liveclass/getformalcourse_v3.ashx", map, termId == 0 ? 0 : 2);
        } catch (Exception e) {
            showMessage("网络请求出错");
            e.printStackTrace();
        }
    }

    /**
     * 申请返回默认课程
     */
    private void requestDefaultCourse() {
        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("courseid", course.getCourseId() + "");
            map.put("ip", IpUtil.getIp());
            map.put("from", "androidapp");
            map.put("videosource", "aly");
            // Unlike requestLessonData, the termid here is the literal "0"; the reply goes to
            // action code 4, which only reads the living section and shows the live banner.
            map.put("termid", "0");
            map.put("definition", "ld");
            request("http://api.studyhub.example/App/liveclass/getformalcourse_v3.ashx", map, 4);
        } catch (Exception e) {
            showMessage("网络请求出错");
            e.printStackTrace();
        }
    }

    /**
     * 初始化播放器
     */
    private void initVideoView() {
        videoLayout = findViewById(R.id.act_live_home_videolayout);
        videoView = (VitamioVideoView) findViewById(R.id.act_live_home_alivc_video_view);
        mediaController = (VitamioMediaController) findViewById(R.id.act_live_home_alivc_controller);
        videoView.setMediaController(mediaController);
        videoView.setParentLayout(videoLayout);
        videoView.setOnScaleChangeListener(this);
        videoView.setShareListener(this);
        videoView.setDownLoadListener(this);
        // Playback is posted only after the controller, parent layout and listeners are attached,
        // so startPlayback always finds a wired player.
        handler.sendEmptyMessage(2);
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        liveItemView = findViewById(R.id.act_live_home_live_item);
        liveItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChatRoom(null);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.act_live_home_tablayout);
        // The TabLayout's first child is the strip that holds the tab views; dividers and 10 dp
        // padding are set on it so that they appear between tabs.
        LinearLayout container = (LinearLayout) tabLayout.getChildAt(0);
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        container.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
        container.setDividerPadding(DensityUtil.dip2px(this, 10));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String title = tab.getText().toString();
                // Panels are chosen by matching the tab text, so these strings must stay identical
                // to the titles added in updateTabs.
                switch (title) {
                    case "直播课堂":
                        findViewById(R.id.act_live_home_live_lesson_display).setVisibility(View.VISIBLE);
                        findViewById(R.id.act_live_home_past_lesson_display).setVisibility(View.GONE);
                        findViewById(R.id.act_live_home_teacher_display).setVisibility(View.GONE);
                        break;
                    case "往期课程":
                        findViewById(R.id.act_live_home_live_lesson_display).setVisibility(View.GONE);
                        findViewById(R.id.act_live_home_past_lesson_display).setVisibility(View.VISIBLE);
                        findViewById(R.id.act_live_home_teacher_display).setVisibility(View.GONE);
                        break;
                    case "讲师介绍":
                        findViewById(R.id.act_live_home_live_lesson_display).setVisibility(View.GONE);
                        findViewById(R.id.act_live_home_past_lesson_display).setVisibility(View.GONE);
                        findViewById(R.id.act_live_home_teacher_display).setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        nextNoticeView = findViewById(R.id.act_live_home_next_notice);
        nextNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.makeText(context, "直播尚未开始", Toast.LENGTH_SHORT).show();
            }
        });

        liveListView = (ExpandableListView) findViewById(R.id.act_live_home_live_lesson_listview);
        // The empty view shows whenever the adapter has no groups, such as before the first reply
        // or when the list is empty.
        liveListView.setEmptyView(findViewById(R.id.act_live_home_none));
        liveListView.setGroupIndicator(null);
        liveLessons = new HashMap<>();
        liveGroupTitles = new ArrayList<>();
        // The adapter keeps references to liveLessons and liveGroupTitles, so refreshLiveList only
        // has to notify it after onResponse refills them.
        liveAdapter = new CourseExpandableAdapter(context, liveLessons, liveGroupTitles);
        liveListView.setAdapter(liveAdapter);
        liveListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group title gives the map key, and the child position indexes into that
                // group's list.
                ReplayCourse replay = liveLessons.get(liveGroupTitles.get(groupPosition)).get(childPosition);
                // State 1 marks a lesson that has not started; the click is consumed with a toast
                // and no chat room opens.
                if (replay.getState() == 1) {
                    ToastUtil.makeText(context, "直播未开始", Toast.LENGTH_SHORT).show();
                    return true;
                }
                openChatRoom(replay);
                return true;
            }
        });

        bottomLayout = findViewById(R.id.act_live_home_bottom_layout);
        // Started in onResume and stopped in onPause and onDestroy; it only gets a course when one
        // was resolved in initCourseData.
        studyTimer = new LearnRecorder(this, "26");
        if (course != null) {
            studyTimer.setCourse(course);
        }
    }

    /**
     * 获取期数列表
     */
    private void requestTermList() {
        Map<String, String> params = new HashMap<String, String>();
        if (course == null || course.getCourseId() == 0) {
            return;
        }
        params.put("courseid", course.getCourseId() + "");
        request("http://api.studyhub.example/App/liveclass/getformalcourseterm.ashx", params, 1);
    }

    /**
     * 刷新直播倒计时
     */
    private void updateCountdown() {
        if (nextNoticeTime == null) {
            return;
        }
        // Milliseconds left until the announced start; for example, a start 2 hours away gives
        // 7,200,000.
        int countdown = (int) (nextNoticeTime.getTime() - System.currentTimeMillis());
        // At one second or less, the countdown stops re-posting and asks for the default course,
        // so that a now-running live session replaces the notice.
        if (countdown <= 1000) {
            requestDefaultCourse();
            return;
        }
        ((TextView) nextNoticeView.findViewById(R.id.live_or_next_notice_time)).setText(formatCountdown(countdown));
        // Re-posts message 6, so this method runs once a second until the threshold above is
        // reached.
        handler.sendEmptyMessageDelayed(6, 1000);
    }

    /**
     * 更新选项卡状态
     */
    private void updateTabs() {
        if (tabLayout != null) {
            // A teacher with an icon adds the live and teacher tabs and fills the teacher panel;
            // full stops in the introduction are followed by line breaks.
            if (teacherInfo != null && !teacherInfo.getIcon().isEmpty()) {
                tabLayout.addTab(tabLayout.newTab().setText("直播课堂"));
                tabLayout.addTab(tabLayout.newTab().setText("讲师介绍"));
                ((CircleNetworkImage) findViewById(R.id.act_live_home_teacher_icon)).setImageUrl(teacherInfo.getIcon(), App.imageLoader);
                ((TextView) findViewById(R.id.act_live_home_teacher_name)).setText(teacherInfo.getName());
                ((TextView) findViewById(R.id.act_live_home_teacher_introduce)).setText(teacherInfo.getIntroduce().replaceAll("。", "。\n"));
                // The past-lessons tab is added only when at least one term was returned.
                if (pastLessonList == null || pastLessonList.size() == 0) {
                } else {
                    tabLayout.addTab(tabLayout.newTab().setText("往期课程"));
                }
            } else {
                // With no teacher icon and no past terms, the only content is the live list, so
                // the tab bar is hidden.
                if (pastLessonList == null || pastLessonList.size() == 0) {
                    tabLayout.setVisibility(View.GONE);
                } else {
                    tabLayout.addTab(tabLayout.newTab().setText("直播课堂"));
                    tabLayout.addTab(tabLayout.newTab().setText("往期课程"));
                }
            }
        }
    }

    /**
     * 初始化往期课程
     */
    private void initPastLessons() {
        // Fresh collections are created here because the past adapter is built right after and
        // keeps these exact instances.
        pastLessons = new HashMap<>();
        pastGroupTitles = new ArrayList<>();
        pastListView = (ExpandableListView) findViewById(R.id.act_live_home_past_lesson_listview);
        pastListView.setGroupIndicator(null);
        pastListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ReplayCourse replay = pastLessons.get(pastGroupTitles.get(groupPosition)).get(childPosition);
                if (replay.getState() == 1) {
                    ToastUtil.makeText(context, "直播未开始", Toast.LENGTH_SHORT).show();
                    return true;
                }
                openChatRoom(replay);
                return true;
            }
        });

        pastAdapter = new CourseExpandableAdapter(this, pastLessons, pastGroupTitles);
        pastListView.setAdapter(pastAdapter);

        pastLessonPopText = (TextView) findViewById(R.id.act_live_home_past_lesson_pop_text);
        // 初始化第0个
        requestLessonData(pastLessonList.get(0).getId());
        // Past terms are only posted here when the term list is non-empty, so index 0 exists; the
        // first term's lessons are requested (action code 2) and its title is shown as the current
        // choice.
        pastLessonPopText.setText(pastLessonList.get(0).getTitle());
        pastLessonPopup = new PastLessonPopup(this, pastLessonList);
        pastLessonPopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title toggles the term picker below it.
                if (pastLessonPopup.isShowing()) pastLessonPopup.dismiss();
                else pastLessonPopup.showAsDropDown(pastLessonPopText);
            }
        });

        // 刷新选项卡状态
        handler.sendEmptyMessage(5);
    }

    /**
     * 刷新当前课程列表
     */
    private void refreshLiveList() {
        // Runs after action code 0 has refilled liveLessons; the first group is expanded so that
        // the lesson about to play is visible.
        liveAdapter.notifyDataSetChanged();
        if (liveLessons.size() != 0) liveListView.expandGroup(0); // 展开第一个分组
        // The term list is requested only after the live data has loaded, so past terms always
        // follow the live list.
        requestTermList();
        // Message 1 sets up the player, which then posts message 2 to start playback; playback
        // therefore always sees the refreshed live list.
        handler.sendEmptyMessage(1);
    }

    /**
     * 刷新往期课程列表
     */
    private void refreshPastList() {
        pastAdapter.notifyDataSetChanged();
        // Expanding group 0 needs at least one group, so an empty reply leaves the list collapsed.
        if (pastLessons.size() != 0) pastListView.expandGroup(0); // 展开第一个分组
    }

    @Override
    protected void onResponse(JSONObject response, int actionCode) {
        super.onResponse(response, actionCode);
        // Codes match the request calls: 0 is default lesson data, 1 is the term list, 2 is one
        // term's lessons, and 4 is the refreshed default course after the countdown ends.
        switch (actionCode) {
            case 0:
                try {
                    // A missing living object leaves any earlier liveCourse unchanged.
                    JSONObject liveJson = response.optJSONObject("living");
                    if (liveJson != null) {
                        liveCourse = LiveCourse.parseJson(liveJson.toString());
                    }

                    JSONArray parent = response.optJSONArray("list");
                    // The existing lists are cleared only when the reply has groups, so an empty
                    // or missing list keeps what was shown before.
                    if (parent != null && parent.length() != 0) {
                        liveLessons.clear();
                        liveGroupTitles.clear();
                        for (int i = 0; i < parent.length(); i++) {
                            JSONObject first = parent.optJSONObject(i);
                            // Titles are appended in reply order and used as map keys; if two
                            // groups share a title, the map keeps the later child list, and both
                            // positions show it.
                            liveGroupTitles.add(first.optString("first"));

                            //解析第二级数据
                            JSONArray second = first.optJSONArray("second");
                            ArrayList<ReplayCourse> childList = new ArrayList<>();
                            if (second != null && second.length() != 0) {
                                for (int j = 0; j < second.length(); j++) {
                                    ReplayCourse replay = new ReplayCourse();
                                    JSONObject second_item = second.optJSONObject(j);
                                    replay.setTitle(second_item.optString("title"));
                                    replay.setRemark(second_item.optString("remark"));
                                    replay.setChannelnumber(second_item.optString("channelnumber"));
                                    replay.setVideocode(second_item.optString("videocode"));
                                    replay.setStarttime(second_item.optString("starttime"));
                                    replay.setEndtime(second_item.optString("endtime"));
                                    replay.setDate(second_item.optString("date"));
                                    replay.setState(second_item.optInt("state"));
                                    replay.setChatroomid(second_item.optString("chatroomid"));
                                    childList.add(replay);
                                }
                            }
                            liveLessons.put(liveGroupTitles.get(i), childList);
                        }
                    }

                    // The notice is shown only when title, start, end and date are all non-empty;
                    // showNextNotice also starts the countdown.
                    JSONObject nextNotice = response.optJSONObject("nextnotice");
                    Log.d("LiveHomeAct", String.valueOf(nextNotice));
                    if (nextNotice != null) {
                        String title = nextNotice.optString("title");
                        String starttime = nextNotice.optString("starttime");
                        String endtime = nextNotice.optString("endtime");
                        String date = nextNotice.optString("date");
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(starttime) &&
                                !TextUtils.isEmpty(endtime) && !TextUtils.isEmpty(date)) {
                            showNextNotice(title, date, starttime, endtime);
                        }
                    }

                    // Replaced on each reply that has a teacher object; updateTabs reads it later
                    // to decide which tabs to add.
                    JSONObject jsonObject = response.optJSONObject("teacher");
                    if (jsonObject != null) {
                        teacherInfo = new TeacherInfo();
                        teacherInfo.setIcon(jsonObject.optString("icon"));
                        teacherInfo.setName(jsonObject.optString("truename"));
                        teacherInfo.setIntroduce(jsonObject.optString("jieshao"));
                    }

                    // Posted even when some sections were missing, so the chain continues to the
                    // term list and player setup.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                JSONArray array = response.optJSONArray("list");
                // With no terms there is no past-lesson step, so the tabs are updated right away;
                // otherwise initPastLessons posts the tab update itself.
                if (array == null || array.length() == 0) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                pastLessonList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    PastLesson lesson = new PastLesson();
                    lesson.setId(item.optInt("id"));
                    lesson.setTitle(item.optString("title"));
                    lesson.setSubtitle(item.optString("subtitle"));
                    pastLessonList.add(lesson);
                }
                // Message 3 builds the past-lesson views and popup from this list.
                handler.sendEmptyMessage(3);
                break;
            case 2:
                try {
                    JSONArray this_array = response.optJSONArray("list");
                    if (this_array != null && this_array.length() != 0) {
                        // As with the live list, old data is cleared only when the new reply has
                        // groups.
                        pastLessons.clear();
                        pastGroupTitles.clear();
                        for (int i = 0; i < this_array.length(); i++) {
                            JSONObject first = this_array.optJSONObject(i);
                            pastGroupTitles.add(first.optString("first"));

                            //解析第二级数据
                            JSONArray second = first.optJSONArray("second");
                            ArrayList<ReplayCourse> childList = new ArrayList<>();
                            if (second != null && second.length() != 0) {
                                for (int j = 0; j < second.length(); j++) {
                                    ReplayCourse replay = new ReplayCourse();
                                    JSONObject second_item = second.optJSONObject(j);
                                    replay.setTitle(second_item.optString("title"));
                                    replay.setRemark(second_item.optString("remark"));
                                    replay.setChannelnumber(second_item.optString("channelnumber"));
                                    replay.setVideocode(second_item.optString("videocode"));
                                    replay.setStarttime(second_item.optString("starttime"));
                                    replay.setEndtime(second_item.optString("endtime"));
                                    replay.setDate(second_item.optString("date"));
                                    replay.setState(second_item.optInt("state"));
                                    replay.setChatroomid(second_item.optString("chatroomid"));
                                    childList.add(replay);
                                }
                            }
                            pastLessons.put(pastGroupTitles.get(i), childList);
                        }
                    }
                    // The past list is refreshed even when the reply was empty, in which case
                    // nothing changes.
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only used after the countdown ends; the banner appears only if a live session is now
            // present.
            case 4:
                try {
                    JSONObject liveJson = response.optJSONObject("living");
                    if (liveJson != null) {
                        liveCourse = LiveCourse.parseJson(liveJson.toString());
                        showLiveBanner(liveCourse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 开始播放/回放
     */
    private void startPlayback() {
        // 若存在直播
        if (liveCourse != null && !TextUtils.isEmpty(liveCourse.getAly_appname())
                && !TextUtils.isEmpty(liveCourse.getAly_domain())
                && !TextUtils.isEmpty(liveCourse.getAly_streamname())
                && !TextUtils.isEmpty(liveCourse.getLiveAddress())) {
            // Live playback needs all four stream fields; when they are present, the banner is
            // shown, the stream plays in live mode, and heartbeat reporting starts on its channel.
            showLiveBanner(liveCourse);

            if (videoView != null) {
                Log.d(TAG, "liveCourse:" + liveCourse.getLiveAddress());
                videoView.setLiving(true);
                videoView.play(liveCourse.getLiveAddress(), liveCourse.getTitle());
                isLiveNow = true;
            }

            // Heartbeats use the channel of what is playing; the same is done for a replay below.
            channelNumber = liveCourse.getChannelnumber();
            heartbeatTimer = new AnswerSaver(this);
            heartbeatTimer.start(refreshTask);
        } else { // 若不存在直播
            try {
                // With no usable live session, the first lesson of the first group is played,
                // provided it exists and has a video code; otherwise nothing plays and no
                // heartbeat starts.
                if (liveLessons == null || liveLessons.size() == 0 ||
                        liveLessons.get(liveGroupTitles.get(0)).get(0) == null ||
                        TextUtils.isEmpty(liveLessons.get(liveGroupTitles.get(0)).get(0).getVideocode())) return;
                ReplayCourse replay = liveLessons.get(liveGroupTitles.get(0)).get(0);
                final String liveAddress = (replay == null ? null : replay.getVideocode());
                if (!TextUtils.isEmpty(liveAddress)) {
                    videoView.play(liveAddress, replay.getTitle());
                    isLiveNow = false;

                    // Marks the chosen lesson as playing and notifies the adapter so the list can
                    // highlight it.
                    liveLessons.get(liveGroupTitles.get(0)).get(0).setPlaying(true);
                    if (liveAdapter != null) liveAdapter.notifyDataSetChanged();

                    channelNumber = replay.getChannelnumber();
                    heartbeatTimer = new AnswerSaver(this);
                    heartbeatTimer.start(refreshTask);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示直播Banner
     *
     * @param live LiveCourse
     */
    private void showLiveBanner(LiveCourse live) {
        // Shows the live row with a coloured prefix, the time range and a "live now" label, and
        // hides the next-session notice, so only one of the two rows is visible.
        liveItemView.setVisibility(View.VISIBLE);
        String leftTitle = "[正在直播]" + live.getTitle();
        SpannableString title = new SpannableString(leftTitle);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.lbl_blue));
        // Colours the first five characters, which fall inside the bracketed prefix added above.
        title.setSpan(colorSpan, 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) liveItemView.findViewById(R.id.live_or_next_notice_title)).setText(title);
        ((TextView) liveItemView.findViewById(R.id.live_or_next_notice_time)).setText(String.format("%1$s %2$s-%3$s  %4$s",
                live.getDate(), live.getStarttime(), live.getEndtime(), "直播中"));
        ((TextView) liveItemView.findViewById(R.id.live_or_next_notice_btnentry)).setText("进入直播");
        nextNoticeView.setVisibility(View.GONE); // 隐藏下期直播预告
    }

    /**
     * 显示直播预告
     *
     * @param title nextTitle
     * @param date  nextDate
     * @param start nextStart
     * @param end   nextEnd
     */
    private void showNextNotice(String title, String date, String start, String end) {
        if (nextNoticeView != null) {
            nextNoticeView.setVisibility(View.VISIBLE);
            ((TextView) nextNoticeView.findViewById(R.id.live_or_next_notice_title)).setTextColor(getResources().getColor(R.color.live_end_text_color));
            ((TextView) nextNoticeView.findViewById(R.id.live_or_next_notice_title)).setText(TextUtils.isEmpty(title) ? "未获取到标题" : "[直播预告]" + title);
            ((TextView) nextNoticeView.findViewById(R.id.live_or_next_notice_time)).setTextColor(getResources().getColor(R.color.live_end_text_color));
            try {
                String dateStr = date + " " + start;
                // Date and start are joined into "yyyy-MM-dd HH:mm" text, such as a date plus
                // "19:30"; a parse failure leaves nextNoticeTime as before and posts no countdown.
                nextNoticeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateStr);
                handler.sendEmptyMessage(6);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ((TextView) nextNoticeView.findViewById(R.id.live_or_next_notice_btnentry)).setText("进入直播");
        }
        // Hiding the live row keeps only one of the two rows visible.
        liveItemView.setVisibility(View.GONE); //隐藏正在直播
    }

    /**
     * 格式化倒计时
     */
    private String formatCountdown(int countdown) {
        String countdownStr = "未获取时间";
        try {
            // Example: 90,061,000 ms gives 90,061 s, so second = 1, minute = 1501 % 60 = 1, hour =
            // 25 % 24 = 1 and day = 1, giving 1 day, 1 hour, 1 minute and 1 second.
            int seconds = countdown / 1000;
            int second = seconds % 60;
            int minute = (seconds / 60) % 60;
            int hour = (seconds / 3600) % 24;
            int day = ((seconds / 3600) / 24);
            countdownStr = "倒计时：" + day + "天 " + hour + "时 " + minute + "分 " + second + "秒";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countdownStr;
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // The bottom area is hidden while fullscreen so that the video can use the whole screen.
        if (isFullscreen) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载视频
     *
     * @param allowed boolean
     */
    @Override
    public void onDownload(boolean allowed) {
        try {
            // The URL comes from the player's current tag; any failure, such as no tag or no
            // course, is caught and only logged.
            DownloadUtil.download(this, allowed, videoView.getTag().getDownloadUrl(),
                    videoView.getTitle(), course.getCourseName(), "26", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享内容
     */
    @Override
    public String[] getShareContent() {
        try {
            // The room id comes from the live session when live, or else from the first lesson of
            // the first group, which is the one startPlayback plays; any exception returns null
            // instead of share content.
            String formal_roomid = isLiveNow ? liveCourse.getChatroomid() : liveLessons.get(liveGroupTitles.get(0)).get(0).getChatroomid();
            return new String[]{"http://www.studyportal.example/weixin/chatroom?roomid=" + formal_roomid + "&url="
                    + videoView.getUrl() + "&title=" + videoView.getTitle(), (isLiveNow ? "正在直播-" : "直播回放-") + videoView.getTitle(),
                    "针对零基础学员的直播课程，互动式教学，真人在线直播。"};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取VideoView
     *
     * @return VitamioVideoView
     */
    @Override
    public VitamioVideoView getVideoView() {
        return videoView;
    }

    /**
     * Each message number starts one step of the loading chain on the main thread: 0 refreshes the
     * live list, 1 sets up the player, 2 starts playback, 3 builds the past lessons, 4 refreshes
     * them, 5 updates the tabs and 6 updates the countdown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshLiveList();
                    break;
                case 1:
                    initVideoView();
                    break;
                case 2:
                    try {
                        startPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    initPastLessons();
                    break;
                case 4:
                    refreshPastList();
                    break;
                case 5:
                    updateTabs();
                    break;
                case 6:
                    updateCountdown();
                    break;
            }
        }
    };

    /**
     * Runs on AnswerSaver's schedule and reports the current channel; when channelNumber changes,
     * later ticks report the new value.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            } else {
                heartbeatTimer.report(channelNumber, "26");
            }
        }
    };

    /**
     * Dropdown term picker: it lists term titles, and a tap loads that term's lessons, updates the
     * title text and closes the popup.
     */
    private class PastLessonPopup extends PopupWindow {
        public PastLessonPopup(Context context, ArrayList<PastLesson> list) {
            super(context);

            View view = LayoutInflater.from(context).inflate(R.layout.live_home_act_past_lesson_pop, null);
            ListView listView = (ListView) view.findViewById(R.id.live_home_act_past_lesson_pop_listview);
            ArrayList<HashMap<String, String>> data = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("item", list.get(i).getTitle());
                data.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.live_home_act_past_lesson_pop_item,
                    new String[]{"item"}, new int[]{R.id.live_home_act_past_lesson_pop_listview_item});
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes pastLessonList, which is the same list whose titles built
                    // the rows, so the order matches.
                    PastLesson lesson = pastLessonList.get(position);
                    requestLessonData(lesson.getId());
                    if (pastLessonPopText != null) pastLessonPopText.setText(lesson.getTitle());
                    dismiss();
                }
            });

            // Focusable and outside-touchable, so a tap elsewhere or back closes it; the
            // transparent background lets that outside touch work.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setOutsideTouchable(true);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(0));
            setContentView(view);
        }

        @Override
        public void showAsDropDown(View anchor) {
            // On API 24 and up, the height is set to the space from the anchor's bottom to the
            // screen's bottom; for example, a 1920 px screen with the anchor ending at 600 gives
            // 1320.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect r = new Rect();
                anchor.getGlobalVisibleRect(r);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - r.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor);
        }
    }
}
