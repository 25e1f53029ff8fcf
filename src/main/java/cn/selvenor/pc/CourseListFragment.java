/*
 * Base page for one tab of my courses: it lists course names and passes the course the user taps
 * to the subclass. Subclasses supply the courses and decide what opening one does.
 */
package cn.selvenor.pc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.selvenor.R;
import cn.selvenor.domain.Course;

/** 我的课程的一页：课程名称列表，点选一门课程 */
abstract class CourseListFragment extends Fragment {

	/**
	 * Called once each time the view is created, so the list reflects the account as it stands at
	 * that moment.
	 */
	abstract List<Course> courses();

	/**
	 * Receives the tapped course; the base class does nothing else with the tap.
	 */
	abstract void open(Course course);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_list, container, false);
		// The same list is kept for the click handler, so a tap position always maps to the course
		// whose name is shown there.
		final List<Course> courses = courses();
		List<String> names = new ArrayList<String>();
		for (Course c : courses) {
			names.add(c.getCourseName());
		}
		ListView list = (ListView) view.findViewById(R.id.list_course);
		// The empty view shows when the subclass returns no courses.
		list.setEmptyView(view.findViewById(R.id.list_course_none));
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_select_unit, R.id.itemTitle, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				open(courses.get(position));
			}
		});
		return view;
	}
}
