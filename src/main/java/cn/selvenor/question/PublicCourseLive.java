/*
 * Runs a public-course live page. On creation it reads the intent and asks the server for the
 * current live session, the replay list and the next notice (request type 0). It also fetches a
 * course catalog for the chosen category. Replies arrive in onResponse keyed by request type. The
 * type 0 reply posts message 0 to the handler, which fills the replay list and then plays the live
 * stream, or else the first replay. A next-notice start time drives a countdown ticking once a
 * second (message 2); near the start it re-queries status as type 3 to swap in the live notice.
 * Tapping a catalog entry checks access (type 1) and may open LiveHomeAct, while tapping the live
 * notice or a replay opens ChatRoomAct.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Exam;
import cn.selvenor.domain.LiveCourse;
import cn.selvenor.domain.PublicCourse;
import cn.selvenor.domain.ReplayCourse;
import cn.selvenor.main.MainAct;
import cn.selvenor.view.MyListView;
import cn.selvenor.view.ToastUtil;
import cn.selvenor.vitamio.BaseVideoActivity;
import cn.selvenor.vitamio.VitamioMediaController;
import cn.selvenor.vitamio.VitamioVideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import adapter.ReplayListAdapter;

import util.AnswerSaver;
import util.ApiRequest;
import util.DownloadUtil;
import util.IpUtil;
import util.LearnRecorder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公网直播页面
 */
public class PublicCourseLive extends BaseVideoActivity implements VitamioVideoView.NetworkChangeListener, VitamioVideoView.ScaleChangeListener, VitamioVideoView.DownloadListener {

    private static final String TAG = "PublicCourseLive";
    private MyListView replayListView;
    private MyListView courseListView;
    /**
     * Notice row for a running live session. showLiveNotice and showNextNotice each show their own
     * row and hide the other, so at most one of liveNoticeView and nextNoticeView is left visible
     * by them.
     */
    private View liveNoticeView;
    private View nextNoticeView;

    private VitamioVideoView videoView;
    private VitamioMediaController mediaController;
    private View videoLayout;
    private View bottomLayout;

    /**
     * Read from the intent. When true, the category comes from publicCourse rather than from the
     * app's current course or the globally selected exam.
     */
    private boolean fromHomeLive;
    private PublicCourse publicCourse;
    private Course course;
    /**
     * Catalog entry last tapped. checkCourse stores it before sending the type 1 request so the
     * reply can merge its course type and pass it to LiveHomeAct.
     */
    private Course selectedCourse;
    private LiveCourse liveCourse;
    private ArrayList<ReplayCourse> replayCourses;

    private ReplayListAdapter replayAdapter;

    /**
     * True when the player started a live stream rather than a replay. getShareContent uses it to
     * pick the chat room id source and the title prefix.
     */
    private boolean isLiving;

    /**
     * Channel reported by pollTask. It stays empty until startPlayback sets it from the live
     * session or first replay, and pollTask skips reporting while it is empty.
     */
    private String channelNumber;
    private AnswerSaver statusPoller;
    private LearnRecorder studyRecorder;
    private ArrayList<Course> courses;

    /**
     * Runs on the schedule AnswerSaver gives it and reports the current channel together with the
     * type value "25" used throughout this page.
     */
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) return;
            statusPoller.report(channelNumber, "25");
        }
    };

    /**
     * Main-thread handler. Message 0 follows the type 0 reply: it builds the replay list first,
     * then starts playback, because startPlayback refreshes replayAdapter, which setupReplayList
     * creates. Message 2 is one countdown tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    try {
                        setupReplayList();
                        startPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    updateCountdown();
                    break;
            }
        }
    };

    /**
     * Parsed start of the next live session. While it is null, updateCountdown does nothing and no
     * tick is rescheduled.
     */
    private Date nextLiveTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_public_course_live);

        // handleIntent runs before initViews and already sends the type 0 request. It also sets
        // fromHomeLive, publicCourse and course, which loadCourseList reads at the end of
        // initViews.
        handleIntent(this.getIntent());
        initViews();
    }

    private void initViews() {
        // the listview shows replays
        replayListView = (MyListView) findViewById(R.id.act_video_public_course_live_listview);
        // the listview shows the course's catalog
        courseListView = (MyListView) findViewById(R.id.act_video_public_course_live_listview_ad);
        courseListView.setOnItemClickListener(courseItemClickListener);
        replayListView.setOnItemClickListener(replayItemClickListener);

        liveNoticeView = findViewById(R.id.act_video_public_course_live_item);
        // Opens the chat room in live mode with liveCourse and the page course. showLiveNotice,
        // the only code here that makes this row visible, is always called after liveCourse is
        // assigned.
        liveNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicCourseLive.this, ChatRoomAct.class);
                intent.putExtra("isReplay", false);
                intent.putExtra("LearnType", "25");
                intent.putExtra("data", liveCourse);
                intent.putExtra("fromPublicCourseLive", true);
                intent.putExtra("course", course);
                startActivity(intent);
            }
        });
        nextNoticeView = findViewById(R.id.act_video_public_course_next_notice);
        // Tapping the next-notice row only shows a toast; it opens nothing.
        nextNoticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.makeText(context, "直播尚未开始", Toast.LENGTH_SHORT).show();
            }
        });

        videoLayout = findViewById(R.id.act_video_public_course_live_video_layout);
        bottomLayout = findViewById(R.id.act_video_public_course_live_bottom_layout);

        videoView = (VitamioVideoView) findViewById(R.id.act_video_public_course_live_video_view);
        mediaController = (VitamioMediaController) findViewById(R.id.act_video_public_course_live_controller);

        videoView.setMediaController(mediaController);
        videoView.setParentLayout(videoLayout);
        videoView.setOnScaleChangeListener(this);
        videoView.setDownLoadListener(this);
        videoView.setShareListener(this);

        // Learn recorder for type "25". It is started in onResume and stopped in onPause and in
        // onDestroy.
        studyRecorder = new LearnRecorder(this, "25");

        loadCourseList();
    }

    /**
     * 加载课程列表
     */
    private void loadCourseList() {
        // Category source order: first the home-live publicCourse's category id, then the selected
        // exam if it has an id. With neither, no catalog request is sent and the catalog list
        // stays empty.
        final Exam exam;
        if (fromHomeLive && publicCourse != null) {
            exam = new Exam();
            exam.setId(publicCourse.getCategoryid());
        } else if (MainAct.selectedExam != null && !TextUtils.isEmpty(MainAct.selectedExam.getId())) {
            exam = MainAct.selectedExam;
        } else {
            return;
        }

        String url = "http://api3.lessons.example:8080/course/getlivecourselist";
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", exam.getId());

        // The body is URL-decoded as UTF-8 before JSON parsing. A nonzero errcode, a missing or
        // empty list, or a parse error leaves courses and the catalog adapter as they were.
        ApiRequest.send(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // 对回复的json编码进行解码
                    String decode = URLDecoder.decode(response, "utf-8");
                    JSONObject jsonObject = new JSONObject(decode);
                    int errcode = jsonObject.optInt("errcode");

                    if (errcode == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray == null || jsonArray.length() == 0) return;

                        // add the course list
                        courses = new ArrayList<>();

                        ArrayList<HashMap<String, String>> data = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject courseJson = jsonArray.optJSONObject(i);

                            Course course = new Course();
                            course.setCourseId(courseJson.optInt("id"));
                            course.setCourseName(courseJson.optString("title"));

                            Log.d(TAG, courseJson.optInt("id") + " " + courseJson.optString("title"));

                            courses.add(course);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("name", course.getCourseName());
                            data.add(map);
                        }

                        SimpleAdapter adapter = new SimpleAdapter(context, data,
                                R.layout.public_course_live_exam_item,
                                new String[]{"name"},
                                new int[]{R.id.public_course_live_exam_item_title});
                        // A null list view skips the adapter, but courses is already replaced at
                        // this point.
                        if (courseListView != null) {
                            courseListView.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * 课程列表的点击事件
     */
    private AdapterView.OnItemClickListener courseItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The tap position maps straight into courses because the rows were built in the same
            // order. With a null or empty list the tap is ignored.
            if (courses != null && courses.size() != 0) {
                Course course = courses.get(position);
                checkCourse(course);
            }
        }
    };


    /**
     * 查询班级信息
     */
    private void checkCourse(final Course course) {
        // Sends the logged-in user's session id and uid, the course id as text, the device IP and
        // the "ld" definition.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUser(this).getSessionid());
        params.put("uid", App.getUser(this).getUid());
        params.put("courseid", course.getCourseId() + "");
        params.put("ip", IpUtil.getIp());
        params.put("definition", "ld");

        // Stored before sending so the type 1 reply knows which course was checked. A second tap
        // before the reply arrives replaces it.
        selectedCourse = course;
        request("https://api.courses.example/App/checkcourse_v7.ashx", params, 1);
    }


    private void handleIntent(Intent intent) {
        // A null intent leaves every field at its default and sends no request.
        if (intent == null) return;
        fromHomeLive = intent.getBooleanExtra("fromHomeLive", false);
        course = (Course) intent.getSerializableExtra("course");
        // Home-live entries replace any course extra with a new Course that only carries the
        // public course's title. publicCourse is dereferenced here, so the extra is required on
        // this path.
        if (fromHomeLive) {
            publicCourse = (PublicCourse) intent.getSerializableExtra("publicCourse");
            course = new Course();
            course.setCourseName(publicCourse.getTitle());
        }
        // Without a course extra, the page falls back to the app-wide current course.
        if (course == null) {
            course = App.getInstance().currentCourse;
        }
        requestPublicCourse();
    }

    private void requestPublicCourse() {
        String url = "http://api.courses.example/App/liveclass/getpubliccourse_v2.1.ashx";
        HashMap<String, String> params = new HashMap<>();
        try {

            // Queries by category for home-live entries and by the current course id otherwise. A
            // home-live entry without a category shows an error and sends nothing.
            if (fromHomeLive && publicCourse != null && !TextUtils.isEmpty(publicCourse.getCategoryid())) {
                params.put("categoryid", publicCourse.getCategoryid());
            } else if (fromHomeLive) {
                showMessage("数据格式错误");
                return;
            } else {
                // Any exception while building params, for example from a missing current course,
                // is caught below and reported as a network error.
                params.put("courseid", "" + App.getInstance().currentCourse.getCourseId());
            }

            params.put("ip", IpUtil.getIp());
            params.put("from", "androidapp");
            params.put("videosource", "aly");
            params.put("definition", "ld");

            // Type 0 routes the reply to the full setup branch in onResponse.
            request(url, params, 0);
        } catch (Exception e) {
            showMessage("网络请求出错");
            e.printStackTrace();
        }
    }

    /**
     * 更新直播状态
     */
    private void requestLiveStatus() {
        // Sends the same query as requestPublicCourse but tagged type 3. The reply then only
        // refreshes the live notice, without rebuilding replays or restarting playback.
        String url = "http://api.courses.example/App/liveclass/getpubliccourse_v2.1.ashx";
        HashMap<String, String> params = new HashMap<>();
        try {

            if (fromHomeLive && publicCourse != null && !TextUtils.isEmpty(publicCourse.getCategoryid())) {
                params.put("categoryid", publicCourse.getCategoryid());
            } else if (fromHomeLive) {
                showMessage("数据格式错误");
                return;
            } else {
                params.put("courseid", "" + App.getInstance().currentCourse.getCourseId());
            }

            params.put("ip", IpUtil.getIp());
            params.put("from", "androidapp");
            params.put("videosource", "aly");
            params.put("definition", "ld");

            request(url, params, 3);
        } catch (Exception e) {
            showMessage("网络请求出错");
            e.printStackTrace();
        }
    }

    @Override
    protected void onResponse(JSONObject response, int type) {
        super.onResponse(response, type);

        switch (type) {
            case 0:
                try {
                    // Type 0 branch. liveCourse is replaced only when "living" is present.
                    JSONObject liveData = response.optJSONObject("living");
                    if (liveData != null) {
                        liveCourse = LiveCourse.parseJson(liveData.toString());
                    }

                    JSONArray replayArray = response.optJSONArray("replay");
                    // replayCourses is replaced only when the reply has a replay array. Otherwise
                    // the previous list, or null, stays.
                    if (replayArray != null) {
                        replayCourses = new ArrayList<>();
                    }

                    for (int i = 0; replayArray != null && i < replayArray.length(); i++) {
                        replayCourses.add(ReplayCourse.parseJson(replayArray.optJSONObject(i).toString()));
                    }
                    // Message 0 is sent even when nothing was parsed. startPlayback then finds no
                    // live source and no replay, and plays nothing.
                    handler.sendEmptyMessage(0);

                    JSONObject nextNotice = response.optJSONObject("nextnotice");
                    if (nextNotice != null) {
                        String nextTitle = nextNotice.optString("title");
                        String nextStartTime = nextNotice.optString("starttime");
                        String nextEndTime = nextNotice.optString("endtime");
                        String nextDate = nextNotice.optString("date");

                        // The next notice is shown only when title, start time, end time and date
                        // are all non-empty; a partial notice is ignored.
                        if (!TextUtils.isEmpty(nextTitle)
                                && !TextUtils.isEmpty(nextStartTime)
                                && !TextUtils.isEmpty(nextEndTime)
                                && !TextUtils.isEmpty(nextDate)) {
                            showNextNotice(nextTitle, nextDate, nextStartTime, nextEndTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1: {


                // Type 1 branch. For the account course with the same id, its course type is
                // copied onto selectedCourse, except that an existing "尊享班" value on
                // selectedCourse is kept.
                for (int i = 0; i < App.getUser(context).getAvailableCourses().size(); i++) {
                    Course c = App.getUser(context).getAvailableCourses().get(i);

                    if (selectedCourse.getCourseId() == c.getCourseId()) {
                        if (TextUtils.isEmpty(selectedCourse.getCourseType())) {
                            selectedCourse.setCourseType(c.getCourseType());
                        } else if (!selectedCourse.getCourseType().equals("尊享班")) {
                            selectedCourse.setCourseType(c.getCourseType());
                        }
                    }
                }


                // The m26 value picks the outcome. "-1" shows confirm dialog 99. "2" opens
                // LiveHomeAct with needCheckFree. "1" opens it without that flag. Anything else,
                // including a missing key that optString returns as empty, shows a toast.
                String NotAvailable = response.optString("m26");
                if (NotAvailable.equals("-1")) {
                    showConfirmDialog(99, "您的课程已过期！", "申请重学", "取消");
                } else if (NotAvailable.equals("2")) {
                    startActivity(new Intent(context, LiveHomeAct.class)
                            .putExtra("needCheckFree", true)
                            .putExtra("fromHomeFragment", false)
                            .putExtra("course", selectedCourse)
                            .putExtra("publicCourse", publicCourse));
                } else if (NotAvailable.equals("1")) {
                    startActivity(new Intent(context, LiveHomeAct.class)
                            .putExtra("fromHomeFragment", false)
                            .putExtra("course", selectedCourse)
                            .putExtra("publicCourse", publicCourse));
                } else {
                    ToastUtil.makeText(context, "该课程暂未开通此模块", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3:
                try {
                    // Type 3 branch. Only a present live session changes the page, by switching
                    // the notice row; playback is not started here.
                    JSONObject liveData = response.optJSONObject("living");
                    if (liveData != null) {
                        liveCourse = LiveCourse.parseJson(liveData.toString());
                        showLiveNotice(liveCourse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setupReplayList() {
        // A fresh adapter is built on every call. It receives the shared replayCourses list, which
        // is still null if no reply has carried a replay array.
        replayAdapter = new ReplayListAdapter(this);
        replayAdapter.setData(replayCourses);

        if (replayListView != null) {
            replayListView.setAdapter(replayAdapter);
        }
    }

    /**
     * 开始直播
     */
    private void startPlayback() {

        // Live takes priority: app name, domain, stream name and address must all be non-empty.
        // Otherwise the first replay plays if it has a video code. For example, a live session
        // with an empty stream name falls through to replay 0.
        if (liveCourse != null && !TextUtils.isEmpty(liveCourse.getAly_appname()) &&
                !TextUtils.isEmpty(liveCourse.getAly_domain()) &&
                !TextUtils.isEmpty(liveCourse.getAly_streamname()) &&
                (!TextUtils.isEmpty(liveCourse.getLiveAddress()))) {

            showLiveNotice(liveCourse);

            if (videoView != null) {
                Log.d(TAG, "liveCourse:" + liveCourse.getLiveAddress());
                videoView.setLiving(true);
                videoView.play(liveCourse.getLiveAddress(), liveCourse.getTitle());
                // isLiving and channelNumber are set before the poller starts, so pollTask reports
                // the live channel.
                isLiving = true;
                channelNumber = liveCourse.getChannelnumber();

                // A new AnswerSaver is created on each successful start and handed the single
                // pollTask field.
                statusPoller = new AnswerSaver(this);
                statusPoller.start(pollTask);
            }
        } else if (replayCourses != null && replayCourses.size() > 0) {
            // Only the first replay autoplays. It is marked playing and the adapter refreshed so
            // the list reflects that state.
            ReplayCourse course = replayCourses.get(0);
            String videoUrl = course != null ? course.getVideocode() : null;

            if (!TextUtils.isEmpty(videoUrl)) {
                videoView.play(videoUrl, course.getTitle());
                isLiving = false;
                course.setPlaying(true);
                if (replayAdapter != null) {
                    replayAdapter.notifyDataSetChanged();
                }

                channelNumber = course.getChannelnumber();
                statusPoller = new AnswerSaver(this);
                statusPoller.start(pollTask);
            }
        }
    }

    /**
     * listview的点击事件
     */
    private AdapterView.OnItemClickListener replayItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(PublicCourseLive.this, ChatRoomAct.class);
            intent.putExtra("isReplay", true);
            intent.putExtra("LearnType", "25");
            // The row's item is taken from the adapter and sent as a ReplayCourse, with isReplay
            // set so the chat room opens in replay mode.
            intent.putExtra("data", (ReplayCourse) parent.getItemAtPosition(position));
            intent.putExtra("fromPublicCourseLive", true);
            intent.putExtra("course", course);
            startActivity(intent);

            // The list is disabled for one second after a tap so repeated taps within that second
            // do not start more chat rooms.
            replayListView.setEnabled(false);
            replayListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    replayListView.setEnabled(true);
                }
            }, 1000);
        }
    };

    /**
     * 显示正在直播通知
     */
    private void showLiveNotice(LiveCourse liveCourse) {
        liveNoticeView.setVisibility(View.VISIBLE);
        // The bracketed prefix gets the lbl_blue color through a span starting at index 0.
        SpannableString spannableString = new SpannableString("[正在直播]" + liveCourse.getTitle());
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.lbl_blue));
        spannableString.setSpan(span, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)liveNoticeView.findViewById(R.id.live_or_next_notice_title))
                .setText(spannableString);
        ((TextView)liveNoticeView.findViewById(R.id.live_or_next_notice_time))
                .setText(String.format("%1$s %2$s-%3$s  %4$s", liveCourse.getDate(),
                                liveCourse.getStarttime(), liveCourse.getEndtime(), "直播中"));
        ((TextView)liveNoticeView.findViewById(R.id.live_or_next_notice_btnentry))
                .setText("进入直播");
        // Hides the next-notice row so the two notice rows do not show together.
        nextNoticeView.setVisibility(View.GONE);
    }

    /**
     * 显示下次直播通知
     */
    private void showNextNotice(String title, String date, String startTime, String endTime) {
        // A null nextNoticeView skips the whole update, but the live notice below is still hidden.
        if (nextNoticeView != null) {
            nextNoticeView.setVisibility(View.VISIBLE);
            ((TextView)nextNoticeView.findViewById(R.id.live_or_next_notice_title))
                    .setTextColor(getResources().getColor(R.color.live_end_text_color));
            ((TextView)nextNoticeView.findViewById(R.id.live_or_next_notice_title))
                    .setText(TextUtils.isEmpty(title) ? "未获取到标题" : "[直播预告]" + title);
            ((TextView)nextNoticeView.findViewById(R.id.live_or_next_notice_time))
                    .setTextColor(getResources().getColor(R.color.live_end_text_color));

            try {
                String str = date + " " + startTime;
                // Date and start time are joined with a space and parsed as "yyyy-MM-dd HH:mm". On
                // a ParseException, nextLiveTime keeps its previous value and no tick is sent.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                nextLiveTime = format.parse(str);
                // Starts the countdown at once; updateCountdown then reschedules itself every
                // second.
                handler.sendEmptyMessage(2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ((TextView)nextNoticeView.findViewById(R.id.live_or_next_notice_btnentry))
                    .setText("进入直播");
        }
        // Hides the live notice so only the next-notice row remains.
        liveNoticeView.setVisibility(View.GONE);
    }

    private void updateCountdown() {
        if (nextLiveTime != null) {
            long now = System.currentTimeMillis();
            long target = nextLiveTime.getTime();
            // Milliseconds left until the start time.
            int interval = (int) (target - now);

            // Within one second of the start, or past it, the status is re-queried as type 3 and
            // no further tick is scheduled.
            if (interval <= 1000) {
                // 更新直播状态
                requestLiveStatus();
                return;
            }

            TextView textView = (TextView) nextNoticeView.findViewById(R.id.live_or_next_notice_time);
            textView.setText(formatCountdown(interval));
            // Queues the next tick one second later; onDestroy removes pending ticks.
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    private String formatCountdown(int interval) {
        String countdown;
        try {
            // Splits whole seconds into days, hours, minutes and seconds. For example, 90061000 ms
            // gives 90061 s, which is 1 day, 1 hour, 1 minute and 1 second.
            int seconds = interval / 1000;
            int s = seconds % 60;
            int m = seconds / 60 % 60;
            int h = seconds / 3600 % 24;
            int day = seconds / 3600 / 24;

            countdown = "倒计时：" + day + "天 " + h + "时 " + m + "分 " + s + "秒";
        } catch (Exception e) {
            e.printStackTrace();
            countdown = "未获取时间";
        }
        return countdown;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if (videoView != null) {
            // Passes the pause value to the video view through setLifecycleState and stops the
            // learn recorder while the page is paused.
            videoView.setLifecycleState(0);
        }
        if (studyRecorder != null)
            studyRecorder.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (videoView != null) {
            // Passes the resume value to the video view and restarts the learn recorder.
            videoView.setLifecycleState(1);
        }
        if (studyRecorder != null)
            studyRecorder.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and recording and removes pending countdown ticks, so no message 2 runs
        // after destruction.
        if (statusPoller != null) {
            statusPoller.stop();
        }
        if (studyRecorder != null)
            studyRecorder.stop();
        handler.removeMessages(2);
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves fullscreen. The next one releases the player and closes
        // the page.
        if (videoView != null && videoView.isFullscreen()) {
            videoView.setFullscreen(false);
        } else if (videoView != null) {
            videoView.release(true);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFullscreenChanged(boolean full) {
        // Hides the bottom layout while the player is fullscreen and shows it again when
        // fullscreen ends.
        if (full) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String[] getShareContent() {
        try {
            // The room id comes from the live session when isLiving is set, else from the first
            // replay. The player's current URL and title are appended. Any exception returns null
            // instead of share content.
            String url = "http://www.lessons.example/weixin/chatroom?roomid="
                    + (isLiving ? liveCourse.getChatroomid() : replayCourses.get(0).getChatroomid())
                    + "&url=" + videoView.getUrl()
                    + "&title=" + videoView.getTitle();
            String title = (isLiving ? "正在直播-" : "直播回放-") + videoView.getTitle();
            String content = "针对零基础学员的直播课程，互动式教学，真人在线直播。";

            return new String[]{url, title, content};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDownload(boolean allowed) {
        try {
            // Downloads using the URL from the video view's tag, the player title and the page
            // course's name, with type "25". Any exception is swallowed.
            DownloadUtil.download(this, allowed, videoView.getTag().getDownloadUrl(),
                    videoView.getTitle(), course.getCourseName(), "25", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public VitamioVideoView getVideoView() {
        return videoView;
    }
}
