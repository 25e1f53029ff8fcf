/*
 * Reads the banner list passed in the launching intent as JSON, shows it in an endlessly paging
 * carousel, and then forwards to the screen chosen by the intent's "act" extra. initView loads
 * preferences and calls parseIntent to pick the next screen and trim the ad list. It then wires
 * the pager listeners and starts the five-second skip countdown. There are three ways out through
 * jumpToMain: the countdown ending while autoJump is still set, the skip button, and an ad click
 * or a return to this screen after one. The jumping flag lets only the first of these start the
 * next screen, while auto scrolling runs on the main looper only between window attach and detach.
 */
package com.prisavan.loginandregister;

import adapter.AdPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.yutk_fire.BuildConfig;
import cn.yutk_fire.R;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.activities.SelectExaminTwoActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.JumpParam;
import com.prisavan.utils.JumpHandler;
import com.prisavan.utils.PreferenceHelper;
import com.prisavan.utils.ViewClickListener;
import com.prisavan.view.RootAdsViewPager;
import com.google.gson.Gson;

import java.util.Calendar;

import converter.BannerConverter;

/**
 * @类描述:启动广告页
 */
public class AdvertisementOneActivity extends BaseActivity {
    private PreferenceHelper prefs;
    private boolean loggedIn = false;
    private Context context;
    private Activity nextActivity;
    private RootAdsViewPager adPager;
    private AdPagerAdapter adapter;
    /**
     * Index into the banner list of the ad to show on this launch for the single-ad variant; it is
     * read from and written back to the "CurBootAdPosition" preference so that each launch moves
     * one ad on.
     */
    private int bootAdPosition;
    private LinearLayout indicatorLayout;
    /**
     * True while a finger is down on the pager; autoScrollTask keeps rescheduling but does not
     * advance the page while it is set.
     */
    private boolean adPaused = false;
    private PreferenceHelper.PreferenceEditor prefsEditor;
    private int skipCountdown = 5; //倒计时数字
    private TextView skipButton, titleView, contentView;
    /**
     * Cleared by an ad click or the skip button; once false, the countdown no longer jumps and
     * onResume jumps instead.
     */
    private boolean autoJump = true;//若无操作自动跳转
    /**
     * Set by jumpToMain just before starting the next screen, so any later call returns at once.
     */
    private boolean jumping = false;
    private ADMData adData = null;
    private HomeSelectCourse selectedCourse;//首页选择的科目
    /**
     * Filled at the end of parseIntent: the per-user default course id wins, otherwise the first
     * course of the stored app category, otherwise it stays empty.
     */
    private String courseId = "";
    private View defaultAd, bkwFireControlAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        // Kept for the recordAdEvent calls made from the click and skip listeners.
        context = this.baseContext;
        initView();
    }

    private void initView() {
        prefs = new PreferenceHelper(baseContext, null, MODE_PRIVATE);
        loggedIn = prefs.getBoolean("login_state", false);
        bootAdPosition = prefs.getInt("CurBootAdPosition", 0);
        prefsEditor = prefs.edit();
        adapter = new AdPagerAdapter();
        indicatorLayout = findViewById(R.id.root_ad_pager_indicator);
        adPager = findViewById(R.id.root_ad_pager);
        // parseIntent must run before the ad checks below because it fills adData and
        // nextActivity; it may already call jumpToMain for an empty banner, and the jumping flag
        // then makes the later calls here return at once.
        parseIntent();
        if (App.adEnabled) {
            if (adData != null && adData.getList().size() > 0) {
                // Only reached when ads are enabled and at least one banner exists; every other
                // case goes straight to the next screen.
                App.adShown = true;
                adPager.setAdapter(adapter);
                adapter.setData(adData.getList());
                addIndicatorDots();
                if (adData != null && adData.getList().size() > 1) {
                    // Starts the pager on the largest multiple of the list size below 1073741823,
                    // so that the position modulo the size is 0 and the first ad shows. With 3 ads
                    // the loop stops at once on 1073741823 itself, and with 4 ads it stops on
                    // 1073741820.
                    for (int i = 1073741823; i > adData.getList().size(); i--) {
                        if (i % adData.getList().size() == 0) {
                            adPager.setCurrentItem(i);
                            break;
                        }
                    }
                } else {
                    adPager.setCurrentItem(0);
                }
            } else {
                jumpToMain();
            }
        } else {
            jumpToMain();
        }

        //广告点击事件
        adPager.setOnRootAdsPagerItemClickListener(new RootAdsViewPager.OnAdItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Pager positions are virtual and the modulo maps them back to a list index; for
                // example, position 1073741824 with 3 ads gives index 1.
                int currentPosition = position % adData.getList().size();
                // Clearing autoJump stops the countdown from jumping; when the user comes back
                // from whatever the click opened, onResume moves on.
                autoJump = false;
                // Without a login, a click goes straight to the next screen and records nothing.
                if (!loggedIn) {
                    jumpToMain();
                } else {
                    if (adData != null && adData.getList().size() > 0) {
                        ADMData.ListBean listBean = adData.getList().get(currentPosition);
                        if (listBean != null) {
                            // Logs event code "2" for the clicked ad before the jump is started.
                            MainActivity.recordAdEvent(listBean.getId(), "2", "", context, getClass().getSimpleName());
                            final JumpParam jumpParam = new JumpParam(BannerConverter.convert(listBean));
                            // JumpHandler.jump runs on a new thread, so the page-id check below
                            // runs without waiting for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JumpHandler.getInstance().jump(baseContext, jumpParam);
                                }
                            }).start();

                            //pageId为16时直接跳转到下一页面
                            if(TextUtils.equals(jumpParam.getPageId(),"16")){
                                jumpToMain();
                            }
                        }
                    }
                }
            }
        });

        //广告暂停事件
        adPager.setOnRootAdsViewPagerTouchListener(new RootAdsViewPager.OnAdTouchListener() {
            @Override
            public void onAdTouch(boolean isActionDown) {
                // Mirrors the pager's touch state; down pauses auto scrolling and the next report
                // with false resumes it.
                adPaused = isActionDown;
            }
        });

        //设置小圆点
        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual position to a dot index; a list size of 0 falls back to dot 0.
                int selectPosition = adData.getList().size() != 0 ? position % adData.getList().size() : 0;
                selectIndicator(selectPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        defaultAd = findViewById(R.id.default_ad);
        bkwFireControlAd = findViewById(R.id.bkw_firecontrol_ad);
        skipButton = findViewById(R.id.id_jump);
        skipButton.setOnClickListener(skipClickListener);
        titleView = findViewById(R.id.id_tv_title);
        contentView = findViewById(R.id.id_tv_content);
        // Shows the starting count of 5 and schedules the first countdown tick one second later.
        updateSkipText();


        // isListedApp also fills the title and content views, so it must run after they are looked
        // up above.
        if (isListedApp()){
            defaultAd.setVisibility(View.GONE);
            bkwFireControlAd.setVisibility(View.VISIBLE);
        }else {
            bkwFireControlAd.setVisibility(View.GONE);
            defaultAd.setVisibility(View.VISIBLE);
        }
    }

    /*
    判断当前包名是否位于上架名单中，是则设置标题和内容
     */
    private boolean isListedApp() {
        // Only the application ids listed here get the title and year-prefixed content set; any
        // other build keeps the default ad view.
        switch (BuildConfig.APPLICATION_ID) {
            case "cn.yutk_fire":
            case "com.cloudquestionbank_junioraccountant":
            case "com.cloudquestionbank_registaccountant":
            case "com.cloudquestionbank_teacher":
            case "com.cloudquestionbank_fund":
            case "com.cloudquestionbank_security":
            case "com.cloudquestionbank_abuilding":
            case "com.cloudquestionbank_erjian":
            case "com.cloudquestionbank_maccounting":
            case "com.cloudquestionbank_meconomist":
            case "com.cloudquestionbank_health":
            case "com.cloudquestionbank_bank":
            case "com.cloudquestionbank_bankrecruit":
            case "com.cloudquestionbank_institute":
            case "com.cloudquestionbank_futures":
            case "cn.bkw_account_sub":
            case "com.bkquestionbank_abuilding":
            case "cn.bkw_bank":
            case "com.bkquestionbank_bankrecruit":
            case "cn.bkw_builderstw":
            case "cn.bkw_fund":
            case "cn.bkw_futures":
            case "com.bkquestionbank_institute":
            case "cn.bkw_middle_accounts":
            case "cn.bkw_middle_economists":
            case "cn.bkw_cpa":
            case "cn.bkw_securities":
            case "com.bkquestionbank_teacher":
            case "cn.bkw_fire_control":
            case "cn.bkw_Junior_accountant":
            case "com.tfking_bank":
            case "com.tfking_bankrecruit":
            case "com.tfking_erjian":
            case "com.tfking_fund":
            case "com.tfking_futures":
            case "com.tfking_health":
            case "com.tfking_institute":
            case "com.tfking_junioraccountant":
            case "com.tfking_maccounting":
            case "com.tfking_meconomist":
            case "com.tfking_securities":
            case "com.tfking_teacher":
            case "com.prisavan_registaccountanttfw":
                // The content is the current calendar year followed by the advertisement_content
                // string.
                String content = Calendar.getInstance().get(Calendar.YEAR) + getResources().getString(R.string.advertisement_content);
                titleView.setText(getResources().getString(R.string.advertisement_title));
                contentView.setText(content);
                return true;
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (!autoJump) {
            //已手动点击过广告或跳过时，返回后直接跳转
            jumpToMain();
        }
    }

    /**
     * 解析跳转信息
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each act value maps to a screen; the instance built is only used for its class when
            // jumpToMain builds the intent.
            String act = intent.getStringExtra("act");
            switch (act) {
                case "login":
                    nextActivity = new ChooseLoginModeActivity();
                    break;
                case "main":
                    nextActivity = new MainActivity();
                    if (intent.getStringExtra("homeSelectCourse") != null && !intent.getStringExtra("homeSelectCourse").isEmpty()) {
                        selectedCourse = new Gson().fromJson(intent.getStringExtra("homeSelectCourse"), HomeSelectCourse.class);
                    }
                    break;
                case "selectExamin":
                    nextActivity = new SelectExaminActivity();
                    // For that one application id, the selectExamin target is swapped for the
                    // second select screen.
                    if("com.bkquestionbank".equals(BuildConfig.APPLICATION_ID)){
                        nextActivity = new SelectExaminTwoActivity();
                    }
                    break;
                case "selectSubject":
                    nextActivity = new SelectSubjectActivity();
                    break;
                default:
                    break;
            }
        }

        if (intent != null) {
            // A banner extra that parses to null or to an empty list skips the ads at once.
            adData = new Gson().fromJson(intent.getStringExtra("banner"), ADMData.class);
            if (adData == null || adData.getList().size() == 0) {
                jumpToMain();
            }else{
                // The variant shows a single ad per launch. For example, with 3 ads and a stored
                // index of 3, the index resets to 0, ad 0 shows, and 1 is stored, so the next
                // launch shows ad 1.
                if (MainActivity.isBkwVariant() && adData.getList()!=null && adData.getList().size()>0) {
                    if(bootAdPosition>adData.getList().size()-1){
                        bootAdPosition = 0;
                    }
                    ADMData.ListBean listBean = adData.getList().get(bootAdPosition);
                    adData.getList().clear();
                    adData.getList().add(listBean);
                    bootAdPosition++;
                    prefsEditor.putInt("CurBootAdPosition",bootAdPosition);
                    prefsEditor.apply();

                    // With the list cut to one ad, the dots are hidden and pager scrolling is
                    // locked.
                    indicatorLayout.setVisibility(View.GONE);
                    if(adData.getList().size() == 1){
                        adPager.setNoScroll(true);
                    }
                }
            }
        }

        // Per-user preferences are keyed by the logged-in user's uid.
        PreferenceHelper preferenceHelper = new PreferenceHelper(baseContext, "user_" + App.getUser(baseContext).getUid(), MODE_PRIVATE);
        //登录后的默认课程
        String json = preferenceHelper.getString("default_course", "");
        HomeSelectCourse homeSelectCourse = null;
        String categoryStr = prefs.getString("App_category", null);
        if (!TextUtils.isEmpty(categoryStr)) {
            homeSelectCourse = new Gson().fromJson(categoryStr, HomeSelectCourse.class);
        }
        // A saved per-user default course takes precedence over the first course of the stored
        // category.
        if (!TextUtils.isEmpty(json)) {
            courseId = new Gson().fromJson(json, HomeSelectCourse.CourseListBean.class).getId();
        } else if (homeSelectCourse != null && homeSelectCourse.getCourseList() != null && homeSelectCourse.getCourseList().size() > 0) {
            courseId = homeSelectCourse.getCourseList().get(0).getId();
        }

    }

    /**
     * 跳转到下一页面
     */
    private void jumpToMain() {
        // Several triggers can fire (empty banner, countdown, skip, click, resume); this check
        // lets only the first one start a screen.
        if (jumping) {
            return;
        }
        Intent intent = new Intent(this, nextActivity.getClass());
        // The selected course is only forwarded when act was "main" and a non-empty course extra
        // came in.
        if (selectedCourse != null) {
            intent.putExtra("homeSelectCourse", new Gson().toJson(selectedCourse));
        }
        jumping = true;
        startActivity(intent);
        // Finishing removes this screen, so back from the next screen does not return to the ad.
        finish();
    }

    //跳过广告事件
    private ViewClickListener skipClickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.id_jump) {
                // The skip event reports the ad on the page showing, mapped by modulo as for clicks.
                MainActivity.recordAdEvent(adData.getList().get(adPager.getCurrentItem() % adData.getList().size()).getId(), "3", "", context, getClass().getSimpleName());
                // Clearing autoJump also keeps any countdown tick that arrives later from jumping
                // a second time.
                autoJump = false;
                jumpToMain();
            }
        }
    };

    //更新文字
    private Handler countdownHandler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each 1001 message is one one-second countdown tick.
            if (msg.what == 1001) {
                // Starting from 5, four ticks count the label down to 1. The fifth tick jumps if
                // autoJump is still set and schedules nothing further, so the ticks stop either
                // way.
                if (skipCountdown == 1) {
                    if (autoJump) {
                        jumpToMain();
                    }
                } else {
                    skipCountdown--;
                    updateSkipText();
                }
            }
            return false;
        }
    });

    /**
     * 功能：更新跳过文字
     */
    private void updateSkipText() {
        String skip = "跳过" + skipCountdown + "s";
        skipButton.setText(skip);
        // The handler is nulled in onDestroy, so no further ticks are scheduled after this screen
        // is destroyed.
        if (countdownHandler != null) {
            countdownHandler.sendEmptyMessageDelayed(1001, 1000);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so leaving is only possible through skip, an ad click or the
            // countdown.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            // Removing the pending tick keeps a queued countdown message from calling jumpToMain
            // after destroy.
            countdownHandler.removeMessages(1001);
            countdownHandler = null;
        }
    }

    /**
     * Highlights the dot at selectPosition and resets every other dot; an index past the child
     * count leaves all dots normal.
     */
    private void selectIndicator(int selectPosition) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View view = indicatorLayout.getChildAt(i);
            if (i == selectPosition) {
                view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_selected));
            } else {
                view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
            }
        }
    }

    private void addIndicatorDots() {
        //添加轮播圆点
        if (adData != null && adData.getList().size() > 1) {
            for (int i = 0; i < adData.getList().size(); i++) {
                View view = new View(this);
                view.setBackground(getResources().getDrawable(R.drawable.shape_rootads_point_normal));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                params.setMargins(10, 0, 10, 0);
                view.setLayoutParams(params);
                indicatorLayout.addView(view);
            }
        }
    }

    /**
     * 自动轮询
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // With one ad or fewer the tick does not reschedule itself. A tick that runs while
            // paused keeps its place and advances nothing.
            if (adData.getList().size() > 1) {
                if (!adPaused) {
                    int currentItem = adPager.getCurrentItem();
                    adPager.setCurrentItem(currentItem + 1, true);
                }
                // Rescheduling happens even while paused, so scrolling picks up on the next tick
                // after the touch ends.
                mainHandler.postDelayed(this, 2000);
            }
        }
    };


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollTask != null && mainHandler != null) {
            // Auto scrolling starts when the window attaches; the first tick runs as soon as the
            // main looper gets to it.
            mainHandler.post(autoScrollTask);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoScrollTask != null && mainHandler != null) {
            // Removing the callbacks on detach stops any further ticks once the window is gone.
            mainHandler.removeCallbacks(autoScrollTask);
        }
    }
}
