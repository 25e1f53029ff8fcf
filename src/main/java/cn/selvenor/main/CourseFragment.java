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

/** 课程页：显示当前课程 */
public class CourseFragment extends Fragment {
	public Course course;
	public TextView courseTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course, container, false);
		courseTitle = (TextView) view.findViewById(R.id.course_title);
		open(view, R.id.course_unit_practice, cn.selvenor.question.SelectUnitAct.class);
		open(view, R.id.course_knowledge_practice, cn.selvenor.question.KnowledgePointUnitAct.class);
		open(view, R.id.course_report, cn.selvenor.question.PerformanceReportAct.class);
		open(view, R.id.course_exam_time, ChangeTimeAct.class);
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

	/** 课程模块入口：需要已选课程 */
	private void open(View view, int id, final Class<?> screen) {
		view.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (App.getInstance().currentCourse == null) {
					return;
				}
				getActivity().startActivityForResult(new Intent(getActivity(), screen).putExtra("courseid",
						String.valueOf(App.getInstance().currentCourse.getCourseId())), 3);
			}
		});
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
