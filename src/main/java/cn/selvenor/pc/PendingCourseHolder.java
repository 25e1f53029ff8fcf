package cn.selvenor.pc;

import androidx.fragment.app.Fragment;

import cn.selvenor.domain.Course;

/** 我的课程（全部）：course 为待选课程，主页恢复课程时优先使用 */
public class PendingCourseHolder extends Fragment {
	public static Course course;
}
