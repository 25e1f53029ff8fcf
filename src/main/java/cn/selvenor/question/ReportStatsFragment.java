/*
 * Displays a total and a list of integers as plain text lines in a TextView built in code.
 * newInstance packs both into the arguments.
 */
package cn.selvenor.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** 做题报告一项的每日数值（满值 total） */
public class ReportStatsFragment extends Fragment {

	public static ReportStatsFragment newInstance(String total, List<Integer> values) {
		ReportStatsFragment f = new ReportStatsFragment();
		Bundle args = new Bundle();
		args.putString("total", total);
		// Null values become an empty list, and the values are copied into an ArrayList as the
		// Bundle needs. For example, total "100" with values [3,5] shows three lines: 满值 100, 3
		// and 5.
		args.putIntegerArrayList("values", values == null ? new ArrayList<Integer>() : new ArrayList<Integer>(values));
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getContext());
		StringBuilder sb = new StringBuilder("满值 " + getArguments().getString("total"));
		for (Integer value : getArguments().getIntegerArrayList("values")) {
			sb.append('\n').append(value);
		}
		text.setText(sb);
		return text;
	}
}
