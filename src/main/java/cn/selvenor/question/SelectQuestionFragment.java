/*
 * Grid of question numbers 1 to n for the shared test paper. Tapping one pops this fragment and
 * asks the host SolutionAct to show that question.
 */
package cn.selvenor.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cn.selvenor.App;
import cn.selvenor.R;

import java.util.ArrayList;
import java.util.List;

/** 解析页的题号选择：点题号跳到该题 */
public class SelectQuestionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_select_question, container, false);
		GridView grid = (GridView) v.findViewById(R.id.select_grid_view);
		List<String> numbers = new ArrayList<String>();
		// Labels are one-based, so grid position p is question index p.
		for (int i = 1; i <= App.getInstance().testPaper.getQuestionList().size(); i++) {
			numbers.add(String.valueOf(i));
		}
		grid.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, numbers));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Pops itself before selecting so the solution page is visible again.
				getFragmentManager().popBackStack();
				((SolutionAct) getActivity()).selectIndex(position);
			}
		});
		return v;
	}
}
