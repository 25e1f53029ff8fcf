/*
 * Summary page built from its arguments: an elapsed-time string and the right and wrong counts of
 * the serialized testPaper. Hand-in pops this fragment off the back stack and then asks the host
 * QuestionAct to complete the paper.
 */
package cn.selvenor.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.R;
import cn.selvenor.domain.TestPaper;

/** 最后一题后的小结：用时、答对与答错题数，可交卷（同退出对话框的“已经完成”） */
public class ResultFragment extends Fragment {

	public static Fragment newInstance(Bundle args) {
		ResultFragment f = new ResultFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_result, container, false);
		// Expects "testPaper" as a serialized TestPaper and "time" as a string in the arguments.
		TestPaper paper = (TestPaper) getArguments().getSerializable("testPaper");
		((TextView) v.findViewById(R.id.result_text)).setText("用时 " + getArguments().getString("time") + "\n答对"
				+ paper.getRightNum() + "道 答错" + paper.getWrongNum() + "道");
		v.findViewById(R.id.result_hand_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Popped first so the summary is gone before the host completes the paper.
				getFragmentManager().popBackStack();
				((QuestionAct) getActivity()).completePaper();
			}
		});
		return v;
	}
}
