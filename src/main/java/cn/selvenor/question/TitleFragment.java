/*
 * Title bar for the answering screen. It shows the current question's position in the shared test
 * paper and a running timer, and passes the explain button on to the host QuestionAct. The timer
 * ticks once a second on the main looper while the view exists, and publishes its text in the
 * static time field for other screens.
 */
package cn.selvenor.question;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.domain.Question;
import cn.selvenor.domain.Unit;

import util.DateUtils;

/** 答题页标题：当前题号与已用时间；“解析”显示或收起当前题的解析 */
public class TitleFragment extends Fragment {

	/** 已用时间 mm:ss */
	public static String time = "00:00";
	private TextView indexText, timeText;
	private Question question;
	/**
	 * Count of ticks so far, formatted by each tick into time.
	 */
	private int seconds;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Increments before formatting, so the first tick shows one second; it then reposts itself to
	 * repeat.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			time = DateUtils.formatTime(++seconds);
			timeText.setText(time);
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Only the question is kept from the arguments; onCreateView applies it.
	 */
	public static Fragment newInstance(Unit unit, Course course, Question question, String learnType,
			String fromLearnType) {
		TitleFragment f = new TitleFragment();
		f.question = question;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_question_title, container, false);
		indexText = (TextView) v.findViewById(R.id.question_index);
		timeText = (TextView) v.findViewById(R.id.question_time);
		v.findViewById(R.id.question_explain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((QuestionAct) getActivity()).toggleExplain();
			}
		});
		// Resets the shared text before the first tick for the new screen.
		time = "00:00";
		setQuestion(question);
		// The first tick comes one second after the view is created.
		handler.postDelayed(tick, 1000);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Stops ticking so the runnable cannot update a destroyed view.
		handler.removeCallbacks(tick);
		super.onDestroyView();
	}

	public void setQuestion(Question question) {
		this.question = question;
		// Before the view exists only the field is stored, and onCreateView applies it. The
		// position comes from indexOf, so the third of 20 questions shows "3/20".
		if (indexText != null && question != null) {
			int index = App.getInstance().testPaper.getQuestionList().indexOf(question);
			indexText.setText((index + 1) + "/" + App.getInstance().testPaper.getQuestionList().size());
		}
	}
}
