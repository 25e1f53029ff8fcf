/*
 * Shows the explanation panel for one question of the shared test paper, chosen by the "index"
 * argument. The panel holds the correct answer, the user's answer, the explanation, statistics,
 * knowledge point and note. bind() refreshes the text from the Question object and may be called
 * before or after the view exists. Taps open the knowledge point, the note editor (whose result
 * updates the note) or the question's Q&A.
 */
package cn.selvenor.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Question;

/** 一道试题的解析：答案、我的答案、解析、统计、考点、笔记；进入考点精解、笔记与问答 */
public class ExplainFragment extends Fragment implements View.OnClickListener {

	private Question question;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The question is looked up in App's testPaper, so the paper must be loaded before this
		// fragment creates its view.
		question = App.getInstance().testPaper.getQuestionList().get(getArguments().getInt("index"));
		view = inflater.inflate(R.layout.fragment_explain, container, false);
		view.findViewById(R.id.explain_knowpoint).setOnClickListener(this);
		view.findViewById(R.id.explain_note_btn).setOnClickListener(this);
		view.findViewById(R.id.explain_ask_btn).setOnClickListener(this);
		bind();
		return view;
	}

	/** 按试题当前的作答显示 */
	public void bind() {
		// Called before onCreateView there is nothing to fill; onCreateView calls bind itself.
		if (view == null) {
			return;
		}
		// Enginemode 4 answers are typed text, so below they are shown as they are instead of as
		// option letters.
		String mine = question.getUseranswer();
		((TextView) view.findViewById(R.id.explain_answer)).setText("答案：" + letters(question.getAnswers())
				+ "  我的答案：" + (question.getEnginemode() == 4 ? mine : letters(mine)));
		((TextView) view.findViewById(R.id.explain_text)).setText("解析：" + question.getExplanation());
		((TextView) view.findViewById(R.id.explain_statistics)).setText(question.getStatistics());
		((TextView) view.findViewById(R.id.explain_knowpoint)).setText("考点：" + question.getZhishidian());
		((TextView) view.findViewById(R.id.explain_note)).setText("笔记：" + question.getNoteContent());
	}

	/**
	 * Maps comma-separated option ids to letters by their position in getOptionIDs(). For example,
	 * ids "b2,b4" with options [b1,b2,b3,b4] give "BD". Empty ids or a missing option list return
	 * the input unchanged, or "" for null.
	 */
	private String letters(String ids) {
		String[] all = question.getOptionIDs();
		if (TextUtils.isEmpty(ids) || all == null) {
			return ids == null ? "" : ids;
		}
		String out = "";
		for (int i = 0; i < all.length; i++) {
			// Wrapping both sides in commas matches whole ids only, so id 1 does not match inside
			// 12.
			if (("," + ids + ",").contains("," + all[i] + ",")) {
				out += (char) ('A' + i);
			}
		}
		return out;
	}

	/**
	 * Unlike bind, this needs the view to exist already.
	 */
	public void showExplain() {
		view.setVisibility(View.VISIBLE);
		bind();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.explain_knowpoint:
			startActivity(new Intent(getActivity(), KnowledgePointAct.class).putExtra("zhishidian",
					question.getKnowpointcode()));
			break;
		case R.id.explain_note_btn:
			startActivityForResult(new Intent(getActivity(), NoteEditAct.class).putExtra("question", question)
					.putExtra("learnType", App.getInstance().testPaper.getLearnType()), 1);
			break;
		case R.id.explain_ask_btn:
			// AskAnswerAct reads the question from App, so it is set before launching.
			App.getInstance().currentQuestion = question;
			startActivity(new Intent(getActivity(), AskAnswerAct.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the note editor; its returned content is stored on the question and
		// redrawn.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			question.setNoteContent(data.getStringExtra("content"));
			bind();
		}
	}
}
