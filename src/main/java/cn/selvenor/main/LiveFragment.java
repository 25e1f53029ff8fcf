/*
 * Shows the public-course live entry for the exam currently selected in MainAct, with the exam
 * title appended to its label. Tapping it opens PublicCourseLive with a PublicCourse built from
 * that exam's id and title. If no exam is selected, the label stays as laid out and tapping does
 * nothing.
 */
package cn.selvenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;
import cn.selvenor.domain.PublicCourse;
import cn.selvenor.question.PublicCourseLive;

/** 直播：所选考试的公开课直播 */
public class LiveFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live, container, false);
		TextView entry = (TextView) view.findViewById(R.id.fragment_live_public_course);
		// The label is set only once, when the view is created, so choosing another exam later
		// does not change it until the view is rebuilt.
		if (MainAct.selectedExam != null) {
			entry.append(" - " + MainAct.selectedExam.getTitle());
		}
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected exam is read again at tap time, so the course that opens is the
				// exam selected at that moment, not the one the label names.
				if (MainAct.selectedExam != null) {
					startActivity(new Intent(getActivity(), PublicCourseLive.class).putExtra("fromHomeLive", true)
							.putExtra("publicCourse", new PublicCourse(MainAct.selectedExam.getId(), MainAct.selectedExam.getTitle())));
				}
			}
		});
		return view;
	}
}
