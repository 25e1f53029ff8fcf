/*
 * Runs the app's main screen: taps on the bottom tab bar swap fragments in main_content, and
 * start-up work fills shared state. onCreate loads the per-user preferences, shows the course tab,
 * records screen metrics and sends several network requests whose replies update App's user object
 * and static fields. It then restores the selected exam and current course, either from
 * preferences or from the server. Many fields are public static and are read outside this class.
 * The chosen course moves through courses, sortedCourses, App.getInstance().currentCourse and the
 * course fragment, and is saved under curCourse and courseList so the next launch can restore it.
 */
package cn.selvenor.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Chapter;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Exam;
import cn.selvenor.domain.Vip;
import cn.selvenor.pc.PendingCourseHolder;
import cn.selvenor.view.ToastUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import util.ApiRequest;
import util.CommonParams;
import util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnClickListener, so every tab bar goes through onClick; request() and
 * onResponse(JSONObject, int) come from BaseActivity, and the reply is matched to its request by
 * the ids 98 and 99.
 */
public class MainAct extends BaseActivity implements View.OnClickListener {
    /**
     * fragment 引用 *
     */
    public HomeFragment homeFragment;
    /**
     * Replaced by a new instance on every visit to tab 8, which carries over only its course
     * field; restoreExamAndCourse and the course-list callback write into whichever instance is
     * current.
     */
    public CourseFragment courseFragment;

    /**
     * Created once and reused on later visits, unlike the home and course fragments, which are
     * rebuilt each time.
     */
    private SecondPageFragment secondFragment;
    private LiveFragment liveFragment;

    /* 页面选项 点击切换 */

    private LinearLayout firstPageBar, secondPageBar, newPageBar;

    /* 底部选项被选中 */
    private LinearLayout selectedTab;
    /**
     * Together with selectedTab, holds the views marked selected last, so setTabSelected can clear
     * them before it marks the next tab.
     */
    private ImageView selectedIcon;
    private TextView selectedLabel;

    /**
     * Default app-wide preferences that hold the download, alert, definition and theme settings
     * read in loadPreferences.
     */
    public SharedPreferences appPrefs;
    /**
     * Preferences file named after the current uid, so the stored exam and course choices stay
     * separate for each account.
     */
    private SharedPreferences userPrefs;
    /**
     * 当前考试 *
     */
    public static Exam selectedExam;

    /**
     * 课程页状态，非0时通知课程页更新
     */
    public static int courseFragmentState;
    public static int brushInOrder;

    /**
     * Activity 显示状态
     */
    public static boolean resumed;
    public static boolean fetchCourses = true;
    /**
     * 屏幕尺寸 *
     */
    public static int screenWidth, screenHeight, widthDp, heightDp, densityDpi;
    /**
     * Filled once in onCreate from the display metrics; other classes read these as static values.
     */
    public static float density;

    /**
     * 考试列表
     */
    public static List<Exam> examList = new ArrayList<Exam>();
    /**
     * 课程列表
     */
    public List<Course> courses = new ArrayList<Course>(), sortedCourses = new ArrayList<Course>();

    public static boolean needsRestart;
    /*是否修改夜间模式*/
    public static boolean pendingNightSwitch;

    /*是否允许非WiFi下载*/
    public static boolean noWifiDownload;
    /*是否支持流量下载播放提醒*/
    public static boolean noWifiAlert;
    public static int pendingFlag;
    /*清晰度*/
    public static int downloadDefinition;
    public static boolean firstLaunch;
    /**
     * 当前课程是否无效
     */
    public boolean courseUnavailable;
    /**
     * 当前所选Tab
     */
    private int currentTab = Integer.MIN_VALUE;
    public static boolean examLoaded;

    /**
     * 记录刷题设置
     */
    public static int brushQuestionNumber = 5, brushQuestionMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before restoreExamAndCourse, which reads and writes this file.
        userPrefs = getSharedPreferences("user_" + App.getUser(context).getUid(), 0);
        App.addActivity(this);
        // Creating the course fragment this early matters: restoreExamAndCourse later writes into
        // courseFragment without a null check.
        switchTab(8);//默认显示课程页
        // Assigned before loadPreferences, which does nothing while appPrefs is null.
        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        firstPageBar = (LinearLayout) findViewById(R.id.main_pagebar);
        secondPageBar = (LinearLayout) findViewById(R.id.main_pagebarsecond);
        /*注册点击事件*/
        firstPageBar.setOnClickListener(this);
        findViewById(R.id.main_livebar).setOnClickListener(this);
        findViewById(R.id.main_personal_centerbar).setOnClickListener(this);
        secondPageBar.setOnClickListener(this);

        newPageBar = (LinearLayout) findViewById(R.id.main_pagebar_new);
        newPageBar.setOnClickListener(this);


        /*底下按钮部分*/
        firstPageBar.setVisibility(View.GONE);
        // At start only the new course tab bar is visible; showFirstPageBar and showSecondPageBar
        // switch the other two on and off.
        secondPageBar.setVisibility(View.GONE);
        newPageBar.setVisibility(View.VISIBLE);

        // Pairs with onMainDestroyed in onDestroy.
        App.getInstance().onMainCreated();
        App.getInstance().mainStarted = true;
        /* 获取屏幕尺寸 */
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        density = metrics.density;
        // Example: a 1080 x 1920 px screen at density 3.0 gives widthDp 360 and heightDp 640; the
        // int cast drops any fraction.
        widthDp = (int) (screenWidth / density);
        heightDp = (int) (screenHeight / density);

        //检测当前项目
        checkProject();
        //获取昵称
        fetchNickname();
        //获取个人信息扩展接口
        fetchAccountInfo();

        //获取应用配置
        loadPreferences();

        //获取刷题设置
        loadBrushSettings();
        //恢复考试与课程
        restoreExamAndCourse();
    }

    /**
     * 获取当前用户已购买的会员季课程列表
     */
    public void loadMyCourses() {
        HashMap<String, String> myCourseparams = new HashMap<String, String>();
        myCourseparams.put("sessionid", App.getUser(context).getSessionid());
        myCourseparams.put("uid", App.getUser(context).getUid());
        // The reply comes back through onResponse under id 98, which replaces the user's VIP
        // course list.
        request("http://api3.learning-portal.example:8080/member/getmycoursemember",
                myCourseparams, 98);
    }

    /**
     * 获取应用配置
     */
    private void loadPreferences() {
        // Missing keys fall back to defaults: non-WiFi download off, traffic alert on, definition
        // 0, and the theme keeps its current value.
        if (appPrefs != null) {
            /*是否允许非WiFi下载*/
            noWifiDownload = appPrefs.getBoolean("nowifidownload", false);
            /*获取是否流量播放提醒*/
            noWifiAlert = appPrefs.getBoolean("nowifiAlertFrequency", true);
            downloadDefinition = appPrefs.getInt("downloadDefinition", 0);
            themeMode = appPrefs.getInt("inNight", themeMode);

        }
    }

    /**
     * Sends the request without an error listener, so a failed request changes nothing.
     */
    private void fetchNickname() {
        /* 从服务器获取昵称 */
        HashMap<String, String> nicknameParam = new HashMap<String, String>();
        nicknameParam.put("uid", App.getUser(context).getUid());
        ApiRequest.send("http://api2.learning-site.example/Api/getnickname.ashx", nicknameParam, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing errcode reads as -1 and counts as failure; a nickname is stored
                    // only when errcode is 0 and the value is non-empty.
                    int errcode = object.optInt("errcode", -1);
                    if (errcode == 0 && object.has("nickname")) {// 获取成功
                        if (!TextUtils.isEmpty(object.getString("nickname"))) {
                            App.getUser(context).setNickname(object.getString("nickname"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);

    }

    /*获取个人信息扩展接口*/
    private void fetchAccountInfo() {
        // The response body is URL-decoded before it is parsed. optString turns absent keys into
        // empty strings, so every field, the nickname included, is overwritten on each reply. If
        // this reply arrives after fetchNickname's reply, its nickname is the one kept.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.getUser(context).getUid());
        params.put("sessionid", App.getUser(context).getSessionid());
        ApiRequest.send("https://api2.learning-site.example/Api/myaccount_v3.ashx",
                params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object;
                        try {
                            object = new JSONObject(URLDecoder.decode(response, "utf-8"));
                            App.getUser(context).setLinkman(object.optString("linkman"));
                            App.getUser(context).setTel(object.optString("tel"));
                            App.getUser(context).setEmail(object.optString("email"));
                            App.getUser(context).setQq(object.optString("qq"));
                            App.getUser(context).setArea(object.optString("area"));
                            App.getUser(context).setWeixin(object.optString("weixin"));
                            App.getUser(context).setIdCard(object.optString("idcard"));
                            App.getUser(context).setAddress(object.optString("address"));
                            App.getUser(context).setIcon(object.optString("icon"));
                            App.getUser(context).setNickname(object.optString("nickname"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag that tells other code whether the main screen is in the foreground; onPause
        // clears it.
        resumed = true;
        /*切换夜间模式后刷新并保存*/
        if (pendingNightSwitch) {
            // Id 3 matches no case in switchTab, so this only sets currentTab to 3 and commits an
            // empty transaction. After that, the next tap on any tab passes the duplicate check
            // and rebuilds its page.
            switchTab(3);
            pendingNightSwitch = false;
            if (appPrefs != null) {
                // Saves the theme under the same key that loadPreferences reads on the next
                // launch.
                appPrefs.edit().putInt("inNight", BaseActivity.themeMode).commit();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * 检测当前登录项目的有效性
     */
    private void checkProject() {
        HashMap<String, String> checkParam = new HashMap<String, String>();
        checkParam.put("sessionid", App.getUser(context).getSessionid());
        checkParam.put("uid", App.getUser(context).getUid());
        ApiRequest.send("http://api2.learning-site.example/Api/project/checkproject.ashx",
                checkParam, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // optInt with no default gives 0 when errcode is missing, so such a
                            // reply counts as success. projectExists changes only when isexist is
                            // present, and it becomes true only for 1.
                            int errorcode = object.optInt("errcode");
                            if (errorcode == 0) {
                                if (object.has("isexist")) {
                                    int isexist = object.getInt("isexist");
                                    App.getInstance().projectExists = isexist == 1;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showMessage(R.string.unknown_json);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure projectExists keeps its previous value and only a
                        // message is shown.
                        error.printStackTrace();
                        showMessage(R.string.network_error);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().onMainDestroyed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_pagebar:
                switchTab(4);
                break;
            case R.id.main_pagebarsecond:
                switchTab(7);
                break;
            case R.id.main_livebar:
                switchTab(5);
                break;
            case R.id.main_personal_centerbar:
                switchTab(6);
                break;
            case R.id.main_pagebar_new:
                switchTab(8);
                break;
        }
    }

    /**
     * 切换Fragment页面
     * homeFragment 4
     * secondFragment 7
     * liveFragment 5
     * personalFragment 6
     * CourseFragment 8
     */
    public void switchTab(int id) {
        // currentTab starts at Integer.MIN_VALUE, so the first call always goes ahead; after that,
        // a repeated id returns early and leaves the page as it is.
        if (currentTab != Integer.MIN_VALUE && currentTab == id) {
            return;
        }
        /*记录当前所选Tab*/
        currentTab = id;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        // replace removes whatever sits in main_content. For an unknown id nothing is added, but
        // currentTab has already changed and an empty transaction is still committed.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (id) {
            case 4:
                // Creates a new HomeFragment on each visit and seeds it with the previous
                // instance's savedState, so the page state survives the swap.
                HomeFragment newHomeFragment=new HomeFragment();
                if (homeFragment != null) {
                    newHomeFragment.savedState = homeFragment.savedState;
                }
                homeFragment = newHomeFragment;

                fragment = homeFragment;
                transaction.replace(R.id.main_content, fragment);
                // 设置图标
                setTabSelected(R.id.main_pagebar,
                        R.id.main_pagebar_image, R.id.main_pagebar_text);
                break;
            case 7:
                // The instance is created lazily, so the fragment keeps its own fields across tab
                // switches.
                if (secondFragment == null) {
                    secondFragment = new SecondPageFragment();
                }
                fragment = secondFragment;
                transaction.replace(R.id.main_content, fragment);
                // 设置图标
                setTabSelected(R.id.main_pagebarsecond,
                        R.id.main_pagebarsecond_image, R.id.main_pagebarsecond_text);
                break;
            case 5:
                if (liveFragment == null) {
                    liveFragment = new LiveFragment();
                }
                fragment = liveFragment;
                transaction.replace(R.id.main_content, fragment);
                // 设置图标
                setTabSelected(R.id.main_livebar,
                        R.id.main_livebar_image, R.id.main_livebar_text);
                break;
            case 6:
                // A new personal-centre fragment is built on each visit, and no reference to it is
                // kept.
                PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
                fragment = personalCenterFragment;
                transaction.replace(R.id.main_content, fragment);
                // 设置图标
                setTabSelected(R.id.main_personal_centerbar,
                        R.id.main_personal_centerbar_image, R.id.main_personal_centerbar_text);
                break;
            case 8:
                // Rebuilt like the home tab, but only the selected course is carried over to the
                // new instance.
                CourseFragment newfragment = new CourseFragment();
                if (courseFragment != null) {
                    newfragment.course = courseFragment.course;
                }
                courseFragment = newfragment;

                fragment = courseFragment;
                transaction.replace(R.id.main_content, fragment);
                // 设置图标
                setTabSelected(R.id.main_pagebar_new,
                        R.id.main_pagebar_image_new, R.id.main_pagebar_text_new);
                break;
            default:
                break;
        }
        // commit schedules the transaction, so the new fragment's views do not exist yet when
        // switchTab returns.
        transaction.commit();
    }


    /**
     * 处理 Tab 选中事件
     *
     * @param tabId   Tab 布局
     * @param imageId Tab 图标
     * @param textId  Tab 文字
     */
    public void setTabSelected(int tabId, int imageId, int textId) {
        /* 取消前一个选中的Tab */
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        if (selectedIcon != null) {
            selectedIcon.setSelected(false);
        }
        if (selectedLabel != null) {
            selectedLabel.setSelected(false);
        }
        // The findViewById results are cast without checks, so the three ids must name a
        // LinearLayout, an ImageView and a TextView in the current layout.
        selectedTab = (LinearLayout) findViewById(tabId);
        selectedIcon = (ImageView) findViewById(imageId);
        selectedLabel = (TextView) findViewById(textId);

        selectedTab.setSelected(true);
        selectedIcon.setSelected(true);
        selectedLabel.setSelected(true);
    }

    /**
     * 显示第一页
     */
    public void showFirstPageBar() {
        // Shows the first-page bar and hides the second before switching, so only one of the pair
        // is visible.
        firstPageBar.setVisibility(View.VISIBLE);
        secondPageBar.setVisibility(View.GONE);
        switchTab(4);
    }

    /**
     * 显示第二页
     */
    public void showSecondPageBar() {
        firstPageBar.setVisibility(View.GONE);
        secondPageBar.setVisibility(View.VISIBLE);
        switchTab(7);
    }

    /**
     * 恢复考试和课程
     */
    private void restoreExamAndCourse() {

        //默认考试
        String defaultSerializedExam = userPrefs.getString("default_exam", null);
        // A fresh login discards the stored exam and the cached course list and starts from the
        // hard-coded default exam. The flag is then reset, so only the first restore after a login
        // does this.
        if (LogInActivity.isLoggingIn) {
            defaultSerializedExam = "{'id':'1210','smallclass':[],'title':'一级注册消防工程师考试'}";
            userPrefs.edit().putString("default_exam", "").commit();
            userPrefs.edit().putString("courseList", "").commit();
            LogInActivity.isLoggingIn = false;
        } else {
            // With no stored exam the same default is used, and the course cache is emptied so
            // that courses are fetched from the server for that exam.
            if (TextUtils.isEmpty(defaultSerializedExam)) {
                defaultSerializedExam = "{'id':'1210','smallclass':[],'title':'一级注册消防工程师考试'}";
                userPrefs.edit().putString("courseList", "").commit();
            }
        }

        if (!TextUtils.isEmpty(defaultSerializedExam)) {
            Gson gson = new Gson();
            // Gson reads leniently, so the single-quoted default string parses as well as a stored
            // one.
            selectedExam = gson.fromJson(defaultSerializedExam, Exam.class);
            // 读取缓存的课程列表
            String serializedCourseList = userPrefs.getString("courseList", null);
            if (!TextUtils.isEmpty(serializedCourseList)) {
                try {
                    JSONArray courseList = new JSONArray(serializedCourseList);
                    if (courseList.length() > 0) {
                        // Each cached entry keeps only categoryid, id and title, the same three
                        // fields that loadCoursesByCategory takes from the server.
                        for (int i = 0; i < courseList.length(); i++) {
                            Course course = new Course();
                            JSONObject object = courseList.optJSONObject(i);
                            course.setCategoryid(object.optString("categoryid"));
                            course.setCourseId(object.optInt("id"));
                            course.setCourseName(object.optString("title"));
                            courses.add(course);
                        }
                        // Writes the parsed array back under the same key, then shows the current
                        // course on the course page.
                        userPrefs.edit().putString("courseList", courseList.toString()).commit();
                        refreshCourses();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded and orders whatever was added to courses.
                sortCourses();
            } else {
                // 没有缓存的课程列表，重新获取
                loadCoursesByCategory(selectedExam.getId());
            }
            // Writes the exam back in Gson form, so a default string used above is stored for the
            // next launch.
            userPrefs.edit().putString("default_exam", new Gson().toJson(selectedExam)).commit();
        } else {

            sortCourses();
        }

        // The course selected last time. A course waiting in PendingCourseHolder overrides it, but
        // it is not cleared here; only the course-list callback clears it.
        String serializedCourse = userPrefs.getString("curCourse", null);
        try {
            if (!TextUtils.isEmpty(serializedCourse)) {
                Gson gson = new Gson();
                Course course = gson.fromJson(serializedCourse, Course.class);
                if (PendingCourseHolder.course != null) {
                    // 优先使用待选课程
                    course = PendingCourseHolder.course;
                }
                // courseFragment was created by switchTab(8) in onCreate, so cf is non-null on
                // this path.
                CourseFragment cf = courseFragment;
                App.getInstance().currentCourse = course;
                cf.course = course;
                if (cf.courseTitle != null && course != null) {
                    cf.courseTitle.setText(course.getCourseName());
                }
                // Chapter.unavailable and courseUnavailable are always set together from the same
                // availability check.
                if (isCourseAvailable(course)) {
                    Chapter.unavailable = false;
                    courseUnavailable = false;
                } else {
                    Chapter.unavailable = true;
                    courseUnavailable = true;
                }

                notifyCourseChanged(course);
                // 更新选中的课程
                if (PendingCourseHolder.course != null) {
                    userPrefs.edit()
                            .putString("curCourse",
                                    new Gson().toJson(course, Course.class))
                            .commit();
                }
            } else {
                // 上次没有选择课程，使用待选课程
                if (PendingCourseHolder.course != null) {
                    // With no stored course, the pending course is treated as available without
                    // calling isCourseAvailable.
                    Course course = PendingCourseHolder.course;
                    CourseFragment cf = courseFragment;
                    App.getInstance().currentCourse = course;
                    cf.course = course;
                    if (cf.courseTitle != null) {
                        cf.courseTitle.setText(course.getCourseName());
                    }
                    Chapter.unavailable = false;
                    courseUnavailable = false;

                    notifyCourseChanged(course);
                    // 更新选中的课程
                    userPrefs.edit()
                            .putString("curCourse",
                                    new Gson().toJson(course, Course.class))
                            .commit();
                }
            }
        } catch (Exception e) {
            // Any failure here, such as malformed stored JSON, is only logged, and whatever state
            // was set before the failure stays.
            e.printStackTrace();
        }
    }

    /*进行刷题设置处理*/
    private void loadBrushSettings() {
        // The reply comes back through onResponse under id 99 and overwrites brushQuestionNumber
        // and brushQuestionMode.
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("sessionid", App.getUser(this).getSessionid());
        settings.put("uid", App.getUser(this).getUid());
        request("http://api.learning-site.example/App/brushquestionmode/myset.ashx", settings, 99);
    }

    @Override
    public void finish() {
        super.finish();


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Time of the last back press that showed the exit hint; 0 means none yet.
     */
    private long lastBackPressTime = 0L;

    @Override
    public void onBackPressed() {
        // Example: a first press at 0 ms shows the hint and records the time. A second press 1500
        // ms later gives a gap of 1500, which is not above 2000, so the app logs out and closes
        // every activity. A press 2500 ms later would only show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.makeText(getApplicationContext(),
                    "再按一次退出程序", Toast.LENGTH_SHORT)
                    .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            logout();
            super.onBackPressed();
            App.finishAllActivities();
        }
    }

    /**
     * 注销App
     */
    private void logout() {
        HashMap<String, String> logoutParams = CommonParams.newParams();
        logoutParams.put("sessionid", App.getUser(context).getSessionid());
        // No listeners are passed, so the result is neither awaited nor checked before the
        // activities close.
        ApiRequest.send("http://api.learning-site.example/App/loginout.ashx",
                logoutParams, null,
                null);
    }

    public void showPageWithTitle(String category) {
        // switchTab(4) builds a new HomeFragment unless tab 4 is already shown, and the category
        // is set on that instance while the commit is still pending.
        switchTab(4);
        homeFragment.category = category;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由于Fragment转移，自身的onActivityResult无法获得onActivityResult回调，借助Activity中转处理
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Null entries in the fragment list are skipped.
                if (fragment != null)
                {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        /* 考试管理 */
        if (RESULT_OK == resultCode && requestCode == 0) {
            // Request code 0 with RESULT_OK carries the chosen exam as a Serializable extra.
            selectedExam = (Exam) data.getSerializableExtra("exam");
            if (examList != null) {
                examList.clear();
            }
            if (null != selectedExam && !TextUtils.isEmpty(selectedExam.getTitle())) {
                // examList gets the exam's subclasses only when the exam has a non-empty title,
                // and then always ends with one extra entry of fixed id and title.
                for (int i = 0; i < selectedExam.getSmallclass().size(); i++) {
                    examList.add(selectedExam.getSmallclass().get(i));
                }
            }
            Exam exam = new Exam();
            exam.setId("111111");
            exam.setTitle("切换考试");

            examList.add(exam);

            userPrefs.edit()
                    .putString("default_exam", new Gson().toJson(selectedExam))
                    .commit();

            // Clearing curCourse and myExam means the next restore starts with no selected course;
            // the in-memory course and home state are reset to match.
            userPrefs.edit().putString("myExam", null).commit();
            userPrefs.edit().putString("curCourse", null).commit();

            App.getInstance().currentCourse = null;
            App.getInstance().homeState = null;
            // 首页没打开过时还没有 homeFragment
            if (homeFragment != null) {
                homeFragment.course = null;
                homeFragment.savedState = null;
            }

        }
    }

    /**
     * 网络回调处理
     */
    @Override
    protected void onResponse(JSONObject obj, int id) {
        switch (id) {
            case 98:/*获取会员季我的课程列表*/
                // A missing or empty list still sets an empty list on the user, which replaces any
                // previous one.
                JSONArray jsonArray = obj.optJSONArray("list");
                ArrayList<Vip> vips = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        vips.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), Vip.class));
                    }
                }
                App.getUser(context).setVipCourse(vips);
                break;
            /*处理刷题设置*/
            case 99:
                // optInt gives 0 for missing keys, which replaces the defaults of 5 and 1.
                brushQuestionNumber = obj.optInt("brushquestion_number");
                brushQuestionMode = obj.optInt("brushquestion_mode");
                break;
            default:
                break;
        }
    }

    /**
     * 加载课程
     */
    private void loadCoursesByCategory(String id) {
        HashMap<String, String> apiParams = new HashMap<String, String>();
        apiParams.put("categoryid", id);

        showLoading(false);

        ApiRequest.send("http://api.learning-site.example/App/getcoursebycategory_v3.ashx",
                apiParams,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so after any failure below courses stays empty,
                        // and sortCourses then empties sortedCourses as well.
                        courses.clear();
                        try {
                            String decodedJson = URLDecoder.decode(response,
                                    "utf-8");
                            Logger.debug(getClass().getSimpleName(),
                                    "URLDecoder:" + decodedJson);
                            JSONObject object = new JSONObject(decodedJson);
                            int errorcode = object.optInt("errcode");
                            String errMsg = object.optString("errmsg");
                            if (0 == errorcode) {
                                JSONArray jsonArray = object
                                        .optJSONArray("courselist");
                                if (null != jsonArray && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Course course = new Course();
                                        JSONObject obj = jsonArray
                                                .optJSONObject(i);

                                        course.setCategoryid(obj
                                                .optString("categoryid"));
                                        course.setCourseId(obj.optInt("id"));
                                        course.setCourseName(obj
                                                .optString("title"));
                                        courses.add(course);
                                    }

                                    // Index of the first course the user has rights to, or -1 if
                                    // there is none.
                                    int availableIndex = -1;
                                    for (int i = 0; i < courses.size(); i++) {
                                        Course c = courses.get(i);
                                        if (isCourseAvailable(c)) {
                                            availableIndex = i;
                                            break;
                                        }
                                    }

                                    if (-1 != availableIndex) {
                                        Course course = null;

                                        if (PendingCourseHolder.course == null) {
                                            // 在有权限的课程列表中找到对应课程,默认选中该课程
                                            Course availableCourse = courses
                                                    .get(availableIndex);
                                            // Takes the matching object from the user's
                                            // available-courses list instead of the parsed Course,
                                            // so currentCourse is that list's instance.
                                            for (int i = 0; i < App.getUser(context).getAvailableCourses().size(); i++) {
                                                if (availableCourse
                                                        .getCourseId() == App
                                                        .getUser(context)
                                                        .getAvailableCourses()
                                                        .get(i).getCourseId()) {
                                                    course = App.getUser(context)
                                                            .getAvailableCourses()
                                                            .get(i);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // 使用待选课程
                                            course = PendingCourseHolder.course;
                                            // The pending course is used up here, so it applies to
                                            // a single load only.
                                            PendingCourseHolder.course = null;
                                        }
                                        CourseFragment cf = courseFragment;
                                        App.getInstance().currentCourse = course;
                                        cf.course = course;
                                        courseUnavailable = false;
                                        userPrefs
                                                .edit()
                                                .putString(
                                                        "curCourse",
                                                        new Gson().toJson(
                                                                course,
                                                                Course.class))
                                                .commit();
                                        userPrefs
                                                .edit()
                                                .putString(
                                                        "courseList",
                                                        jsonArray.toString())
                                                .commit();
                                    } else {
                                        // When no course is accessible, the first listed course
                                        // becomes current, and courseUnavailable is still set to
                                        // false.
                                        Course course = courses.get(0);
                                        courseUnavailable = false;
                                        CourseFragment cf = courseFragment;
                                        App.getInstance().currentCourse = course;
                                        cf.course = course;
                                        userPrefs
                                                .edit()
                                                .putString(
                                                        "curCourse",
                                                        new Gson().toJson(
                                                                course,
                                                                Course.class))
                                                .commit();
                                        userPrefs
                                                .edit()
                                                .putString(
                                                        "courseList",
                                                        jsonArray.toString())
                                                .commit();
                                    }
                                } else {
                                    // An empty course list posts message 1000 to handler with the
                                    // server's errmsg text.
                                    handler.obtainMessage(1000,
                                            errMsg).sendToTarget();
                                }
                            } else if (40051 == errorcode) {
                                // Error code 40051 is passed to handleInvalidSession together with
                                // the current session id.
                                handleInvalidSession(App.getUser(context)
                                        .getSessionid());
                            } else {
                                handler.obtainMessage(1000,
                                        "获取课程为空").sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.obtainMessage(1000,
                                    e.getMessage()).sendToTarget();
                        }
                        // Runs after every outcome, success or failure, so the course page, the
                        // sorted list and the change notice always follow the current state.
                        refreshCourses();
                        sortCourses();
                        notifyCourseChanged(App.getInstance().currentCourse);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only the course page is refreshed, and courses
                        // keeps whatever it held before.
                        handler.obtainMessage(1000,
                                error.getMessage()).sendToTarget();
                        refreshCourses();
                    }
                });
    }

    /**
     * 课程页显示当前课程
     */
    private void refreshCourses() {
        if (courseFragment != null) {
            courseFragment.updateCourse(App.getInstance().currentCourse);
        }
    }

    /*
     * 通知课程页当前课程已变更
     */
    private void notifyCourseChanged(Course course) {

        /* 更新 CourseFragment */
        if (courseFragmentState != 0) {
            // The fragment is told only while courseFragmentState is non-zero; at 0 the change is
            // not passed on.
            courseFragment.updateCourse(course);
        }
    }

    /**
     * 检查指定的课程在有权限的课程列表中是否存在
     */
    public boolean isCourseAvailable(Course c) {
        // A linear scan by course id that returns false for an empty list. Example: available ids
        // 3 and 7 make a course with id 7 available.
        List<Course> availableCourses = App.getUser(context).getAvailableCourses();
        for (Course course : availableCourses) {
            if (c.getCourseId() == course.getCourseId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 有权限的课程排在前面
     */
    private void sortCourses() {
        // A stable partition: accessible courses come first and the rest after, each group in its
        // order in courses. Example: courses A, B and C with only B accessible give B, A, C.
        sortedCourses.clear();
        for (Course course : courses) {
            if (isCourseAvailable(course)) {
                sortedCourses.add(course);
            }
        }

        for (Course course : courses) {
            // contains uses Course.equals, which compares identity unless Course overrides it.
            if (!sortedCourses.contains(course)) {
                sortedCourses.add(course);
            }
        }
    }
}
