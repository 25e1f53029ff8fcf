/*
 * Hosts three course lists in a ViewPager, one fragment each for all, expired and frozen courses,
 * with a text tab and an underline view for each page. Tab clicks move the pager, and swipes
 * report back through onPageSelected, so both paths end in selectTab, which keeps the tabs and
 * underlines in step with the current page. A "type" extra of 1 opens on the expired page. A
 * successful result from an activity started here is passed on to this activity's caller before it
 * finishes.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程：全部、过期、冻结
 */
public class MyCourseActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView myCoursesTab; // 全部课程
    private TextView expiredTab; // 已过期
    private TextView frozenTab; // 已冻结
    private View myCoursesLine;
    private View expiredLine;
    private View frozenLine;
    private ImageView backButton;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Read from the "type" intent extra, defaulting to 0; only the value 1 changes the starting
     * page.
     */
    private int courseType;//课程状态

    // fragment
    private Fragment myCoursesFragment, expiredFragment, frozenFragment;

    /**
     * The order of this list defines the indexes 0, 1 and 2 that selectTab and the tab listener
     * use, so adding or reordering fragments means updating both.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_course1);
        App.addActivity(this);
        initViews();
    }

    private void initViews() {

        courseType = getIntent().getIntExtra("type", 0);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        myCoursesTab = (TextView) findViewById(R.id.lbl_Mycourses);
        expiredTab = (TextView) findViewById(R.id.lbl_MyCourseExpired);
        frozenTab = (TextView) findViewById(R.id.lbl_MyCourseFreeze);

        myCoursesLine = findViewById(R.id.line_lbl_Mycourses);
        expiredLine = findViewById(R.id.line_lbl_MyCourseExpired);
        frozenLine = findViewById(R.id.line_lbl_MyCourseFreeze);

        backButton = (ImageView) findViewById(R.id.bkw_login_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initFragments();

        // The adapter serves the prebuilt fragments by position, so initFragments must fill the
        // list before the adapter is attached.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int arg) {
                return fragments.get(arg);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        TabClickListener listener = new TabClickListener();
        myCoursesTab.setOnClickListener(listener);
        expiredTab.setOnClickListener(listener);
        frozenTab.setOnClickListener(listener);

        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                selectTab(index);
            }
        });
        // performClick runs the tab listener, which both moves the pager to page 1 and updates the
        // tab state; for any other type the pager stays on page 0.
        if (courseType == 1)
            expiredTab.performClick();
    }

    /**
     * All three tabs are first reset to enabled with the default underline colour, then only the
     * tab at the given index is disabled and its underline highlighted; an index outside 0 to 2
     * leaves every tab in the reset state.
     */
    private void selectTab(int index) {
        myCoursesTab.setEnabled(true);
        expiredTab.setEnabled(true);
        frozenTab.setEnabled(true);

        myCoursesLine.setBackgroundColor(getResources().getColor(R.color.color_0));
        expiredLine.setBackgroundColor(getResources().getColor(R.color.color_0));
        frozenLine.setBackgroundColor(getResources().getColor(R.color.color_0));

        if (index == 0) {
            myCoursesTab.setEnabled(false);
            myCoursesLine.setBackgroundColor(Color.parseColor("#900081ee"));
        } else if (index == 1) {
            expiredTab.setEnabled(false);
            expiredLine.setBackgroundColor(Color.parseColor("#900081ee"));
        } else if (index == 2) {
            frozenTab.setEnabled(false);
            frozenLine.setBackgroundColor(Color.parseColor("#900081ee"));
        }
    }

    private void initFragments() {
        myCoursesFragment = new PendingCourseHolder();
        fragments.add(myCoursesFragment);
        expiredFragment = new ExpiredCourseFragment();
        fragments.add(expiredFragment);
        frozenFragment = new FrozenCourseFragment();
        fragments.add(frozenFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result is passed unchanged to this activity's caller and the screen closes;
        // other result codes are ignored and the screen stays open.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Tab监听
     */
    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // setCurrentItem also fires onPageSelected when the page actually changes, so
            // selectTab may run twice with the same index, which produces the same state both
            // times.
            switch (v.getId()) {
                case R.id.lbl_Mycourses:
                    viewPager.setCurrentItem(0);
                    selectTab(0);
                    break;
                case R.id.lbl_MyCourseExpired:
                    viewPager.setCurrentItem(1);
                    selectTab(1);
                    break;
                case R.id.lbl_MyCourseFreeze:
                    viewPager.setCurrentItem(2);
                    selectTab(2);
                    break;
                default:
                    break;
            }
        }
    }
}
