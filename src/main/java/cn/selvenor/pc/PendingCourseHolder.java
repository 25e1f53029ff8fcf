/*
 * Lists the user's available courses. Tapping one stores it in the static course field and ends
 * the host activity with RESULT_OK.
 */
package cn.selvenor.pc;

import android.app.Activity;

import java.util.List;

import cn.selvenor.App;
import cn.selvenor.domain.Course;

/** 我的课程（全部）：点选的课程成为待选课程 course，主页恢复课程时优先使用 */
public class PendingCourseHolder extends CourseListFragment {
	public static Course course;

	@Override
	List<Course> courses() {
		return App.getUser(getActivity()).getAvailableCourses();
	}

	@Override
	void open(Course c) {
		// The caller reads the static field after the result arrives, so it must be set before
		// finish().
		course = c;
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}
}
