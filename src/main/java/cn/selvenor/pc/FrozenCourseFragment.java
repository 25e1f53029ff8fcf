package cn.selvenor.pc;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.domain.Course;

/** 我的课程（冻结）：应用中没有冻结课程的数据，列表为空 */
public class FrozenCourseFragment extends CourseListFragment {

	@Override
	List<Course> courses() {
		return new ArrayList<Course>();
	}

	@Override
	void open(Course course) {
	}
}
