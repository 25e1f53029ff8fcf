/*
 * Course tab that binds each menu row to an intent built once in onCreateView. A tap starts the
 * intent only while App's currentCourse is set; otherwise the tap is ignored. updateCourse may run
 * before or after the view exists: it always stores the course, and onCreateView reapplies the
 * stored course to the title.
 */
package cn.selvenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.question.KnowledgePointUnitAct;
import cn.selvenor.question.PublicCourseLive;
import cn.selvenor.question.SelectUnitAct;
import cn.selvenor.question.ViewVideoAct1;

/** 课程页：显示当前课程 */
public class CourseFragment extends Fragment {
	public Course course;
	public TextView courseTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course, container, false);
		courseTitle = (TextView) view.findViewById(R.id.course_title);
		open(view.findViewById(R.id.course_unit_practice), new Intent(getActivity(), SelectUnitAct.class));
		open(view.findViewById(R.id.course_knowledge_practice), new Intent(getActivity(), KnowledgePointUnitAct.class));
		updateCourse(course);
		// Each video row passes its own label as the title and the LearnType at the same index in
		// videoTypes, so the two arrays must keep the same length and order.
		final String[] videoTypes = {"14", "18", "23"};
		int[] videoRows = {R.id.course_video_14, R.id.course_video_18, R.id.course_video_23};
		for (int i = 0; i < videoRows.length; i++) {
			TextView row = (TextView) view.findViewById(videoRows[i]);
			open(row, new Intent(getActivity(), ViewVideoAct1.class).putExtra("LearnType", videoTypes[i])
					.putExtra("title", row.getText().toString()));
		}
		open(view.findViewById(R.id.course_public_live), new Intent(getActivity(), PublicCourseLive.class));
		return view;
	}

	/** 课程的学习页面：需要已选的课程 */
	private void open(View row, final Intent intent) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check runs at tap time, so a course chosen after the view was built still
				// lets the rows open.
				if (App.getInstance().currentCourse != null) {
					startActivity(intent);
				}
			}
		});
	}

	public void updateCourse(Course course) {
		this.course = course;
		if (courseTitle != null && course != null) {
			courseTitle.setText(course.getCourseName());
		}
	}
}
