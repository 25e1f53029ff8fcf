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

	public void updateCourse(Course course) {
		this.course = course;
		if (courseTitle != null && course != null) {
			courseTitle.setText(course.getCourseName());
		}
	}
}
