/*
 * Home tab that shows the shared static MainAct.examList through ExamTypeListAct's adapter, so
 * changes made to the list elsewhere appear after notifyDataSetChanged. Only the entry with id
 * "111111", which onResume appends as the switch-exam item, reacts to taps.
 */
package cn.selvenor.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Exam;
import cn.selvenor.pc.ExamTypeListAct;

/** 首页：当前考试的子考试 MainAct.examList，其末项“切换考试”打开考试列表 */
public class HomeFragment extends Fragment {
	public Bundle savedState;
	public String category;
	public Course course;
	private ExamTypeListAct.ExamTypeAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		ListView list = (ListView) view.findViewById(R.id.list_exam);
		adapter = new ExamTypeListAct.ExamTypeAdapter(getActivity(), R.layout.item_select_unit, MainAct.examList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if ("111111".equals(MainAct.examList.get(position).getId())) {
					// 经 Activity 打开，请求码 0 不被改写，MainAct 据此更换考试
					getActivity().startActivityForResult(new Intent(getActivity(), ExamTypeListAct.class), 0);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 本次运行尚未换过考试时，与 MainAct 换考试后一样列出当前考试的子考试与“切换考试”
		if (MainAct.examList.isEmpty()) {
			if (MainAct.selectedExam != null) {
				MainAct.examList.addAll(MainAct.selectedExam.getSmallclass());
			}
			// The switch entry goes last, after the current exam's small classes, and only while
			// the list is empty, so repeated resumes never duplicate it.
			Exam exam = new Exam();
			exam.setId("111111");
			exam.setTitle("切换考试");
			MainAct.examList.add(exam);
		}
		// Refreshes on every resume, because examList may have changed while this tab was away.
		adapter.notifyDataSetChanged();
	}
}
