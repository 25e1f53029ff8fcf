package cn.selvenor.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;
import cn.selvenor.domain.Course;

/** 课程页：显示当前课程 */
public class CourseFragment extends Fragment {
	public Course course;
	public TextView courseTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course, container, false);
		courseTitle = (TextView) view.findViewById(R.id.course_title);
		updateCourse(course);
		return view;
	}

	public void updateCourse(Course course) {
		this.course = course;
		if (courseTitle != null && course != null) {
			courseTitle.setText(course.getCourseName());
		}
	}
}
