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
		final String[] videoTypes = {"14", "18", "23"};
		int[] videoRows = {R.id.course_video_14, R.id.course_video_18, R.id.course_video_23};
		for (int i = 0; i < videoRows.length; i++) {
			final TextView row = (TextView) view.findViewById(videoRows[i]);
			final String type = videoTypes[i];
			row.setOnClickListener(v -> open(new android.content.Intent(getActivity(), cn.selvenor.question.ViewVideoAct1.class)
					.putExtra("LearnType", type).putExtra("title", row.getText().toString())));
		}
		view.findViewById(R.id.course_public_live).setOnClickListener(
				v -> open(new android.content.Intent(getActivity(), cn.selvenor.question.PublicCourseLive.class)));
		return view;
	}

	/** 课程的学习页面：需要已选的课程 */
	private void open(android.content.Intent intent) {
		if (cn.selvenor.App.getInstance().currentCourse != null) {
			startActivity(intent);
		}
	}

	public void updateCourse(Course course) {
		this.course = course;
		if (courseTitle != null && course != null) {
			courseTitle.setText(course.getCourseName());
		}
	}
}
