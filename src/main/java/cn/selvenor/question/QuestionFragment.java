/*
 * Builds one question page from the shared test paper, chosen by the "index" argument. The page
 * has a numbered stem, a checkbox per option (or a text box for enginemode 4), a submit button and
 * a child ExplainFragment. Submitting collects the answer as option ids and hands it, with the
 * seconds spent, to the host QuestionAct, then reveals the explanation. The host activity must be
 * a QuestionAct.
 */
package cn.selvenor.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Question;

/** 一道试题：题干、选项（或主观题作答框）、提交，提交后显示解析 */
public class QuestionFragment extends Fragment {

	public static boolean active;
	private Question question;
	private int index;
	/**
	 * Set when the fragment object is created, so time spent counts from construction, not from
	 * when the page becomes visible.
	 */
	private final long shownAt = System.currentTimeMillis();

	public static Fragment newInstance(Intent intent) {
		return new QuestionFragment();
	}

	public Question getQuestion() {
		return question;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		index = getArguments().getInt("index");
		// The paper must already be loaded. index is zero-based and is shown one-based in the
		// stem.
		question = App.getInstance().testPaper.getQuestionList().get(index);
		View v = inflater.inflate(R.layout.fragment_question, container, false);
		((TextView) v.findViewById(R.id.question_stem)).setText((index + 1) + ". " + question.getStem());
		final LinearLayout options = (LinearLayout) v.findViewById(R.id.question_options);
		final EditText answerText = (EditText) v.findViewById(R.id.question_answer_text);
		final String[] ids = question.getOptionIDs();
		String[] texts = question.getOptions();
		// No checkboxes are built for typed answers or when the question has no option ids.
		for (int i = 0; question.getEnginemode() != 4 && ids != null && i < ids.length; i++) {
			CheckBox box = new CheckBox(getContext());
			// Option text is guarded so a shorter options array leaves a bare letter. For example,
			// index 2 with two texts shows "C. ".
			box.setText((char) ('A' + i) + ". " + (i < texts.length ? texts[i] : ""));
			// Pre-checks the options already in the stored comma-separated answer, matching whole
			// ids only.
			box.setChecked(("," + question.getUseranswer() + ",").contains("," + ids[i] + ","));
			options.addView(box);
		}
		answerText.setVisibility(question.getEnginemode() == 4 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.question_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String answer = "";
				if (question.getEnginemode() == 4) {
					answer = answerText.getText().toString().trim();
				} else {
					// Checkbox i corresponds to ids[i] because the boxes were added in that order.
					for (int i = 0; i < options.getChildCount(); i++) {
						if (((CheckBox) options.getChildAt(i)).isChecked()) {
							// Builds for example "a1,a3" when boxes 0 and 2 are checked with ids
							// a1, a2, a3.
							answer += (answer.isEmpty() ? "" : ",") + ids[i];
						}
					}
				}
				// An empty answer is ignored: nothing is saved and the explanation is not shown.
				if (answer.isEmpty()) {
					return;
				}
				// Whole seconds since shownAt, truncated; for example, 65.8 s gives 65.
				int wasteTime = (int) ((System.currentTimeMillis() - shownAt) / 1000);
				((QuestionAct) getActivity()).saveAnswer(answer, index, wasteTime, true, false);
				showExplain();
			}
		});
		// The explanation is added only when absent, so a recreated view reuses the fragment the
		// child manager restored.
		if (getChildFragmentManager().findFragmentById(R.id.lyt_explain) == null) {
			ExplainFragment explain = new ExplainFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			explain.setArguments(args);
			// commitNow makes the fragment exist before hideExplain looks it up.
			getChildFragmentManager().beginTransaction().add(R.id.lyt_explain, explain).commitNow();
			// Hidden when isRight() is "0"; any other value leaves the explanation visible.
			if ("0".equals(question.isRight())) {
				hideExplain();
			}
		}
		return v;
	}

	/**
	 * Relies on the child explanation having been added in onCreateView.
	 */
	public void showExplain() {
		ExplainFragment explain = (ExplainFragment) getChildFragmentManager().findFragmentById(R.id.lyt_explain);
		getChildFragmentManager().beginTransaction().show(explain).commitNow();
		// Binds again after showing so the answer just saved appears.
		explain.bind();
	}

	public void hideExplain() {
		getChildFragmentManager().beginTransaction()
				.hide(getChildFragmentManager().findFragmentById(R.id.lyt_explain)).commitNow();
	}
}
