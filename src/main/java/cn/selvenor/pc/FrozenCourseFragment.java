/*
 * Frozen-course tab of my courses: it lists the courses from both the available and the expired
 * lists whose current state contains "冻结".
 */
package cn.selvenor.pc;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.App;
import cn.selvenor.domain.Account;
import cn.selvenor.domain.Course;

/** 我的课程（冻结）：已读取的课程中状态为冻结的 */
public class FrozenCourseFragment extends CourseListFragment {

	@Override
	List<Course> courses() {
		Account account = App.getUser(getActivity());
		// Copies the available list first, so adding the expired courses does not change the
		// account's own list.
		List<Course> all = new ArrayList<Course>(account.getAvailableCourses()), frozen = new ArrayList<Course>();
		all.addAll(account.getExpiredCourses());
		for (Course c : all) {
			// Courses with no state are skipped rather than matched.
			if (c.getCurState() != null && c.getCurState().contains("冻结")) {
				frozen.add(c);
			}
		}
		return frozen;
	}

	@Override
	void open(Course course) {
	}
}
