package cn.selvenor.pc;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.App;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.RestudyCourse;

/** 我的课程（过期）：点选一门课程进入递交重学 */
public class ExpiredCourseFragment extends CourseListFragment {

	@Override
	List<Course> courses() {
		return App.getAccount(getActivity()).getExpiredCourses();
	}

	@Override
	void open(Course course) {
		startActivity(new Intent(getActivity(), SubmitRestudy.class).putExtra("course", course)
				.putExtra("restudycourse", new ArrayList<RestudyCourse>()));
	}
}
