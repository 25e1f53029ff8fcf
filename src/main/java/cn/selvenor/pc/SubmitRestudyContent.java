/*
 * Shows a course name and its restudy application state, both taken from intent extras. Subclasses
 * reuse this screen and override title() to change the heading.
 */
package cn.selvenor.pc;

import android.os.Bundle;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.RestudyCourse;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TitleBackFragment;

/** 重学申请详情：extra course 与 restudycourse（可为空）的课程名称与申请状态 */
public class SubmitRestudyContent extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.act_submit_restudy_content);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle(title());
		// The "course" extra is required, because its name is read below without a check.
		// "restudycourse" may be absent, and then the not-applied text is shown.
		Course course = (Course) getIntent().getSerializableExtra("course");
		RestudyCourse restudy = (RestudyCourse) getIntent().getSerializableExtra("restudycourse");
		((TextView) findViewById(R.id.restudy_course)).setText("课程名称：" + course.getCourseName());
		((TextView) findViewById(R.id.restudy_state)).setText("申请状态：" + (restudy == null ? "未申请重学" : restudy.getCurstate()));
	}

	/**
	 * Package-private hook called from onCreate to set the title fragment's heading.
	 * SubmitRestudyInfo overrides it.
	 */
	String title() {
		return "申请详情";
	}
}
