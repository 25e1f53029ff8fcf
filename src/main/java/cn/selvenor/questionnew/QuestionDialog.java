/*
 * Lists the sub-questions of one composite question as numbered rows in an AlertDialog titled with
 * question number position+1. A tap reports position and the zero-based row to the listener.
 * Callers set position and the listener before show().
 */
package cn.selvenor.questionnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.selvenor.domain.QuestionNew;

/** 复合题的小题选择 */
public class QuestionDialog {

	public interface OnQuestionClickListener {
		void onSubquestionSelected(int position, int sub);
	}

	/**
	 * The question's index in the paper, set directly by the caller; it titles the dialog and is
	 * passed back unchanged.
	 */
	public int position;
	private final Activity activity;
	private final QuestionNew question;
	private OnQuestionClickListener listener;

	public QuestionDialog(Activity activity, QuestionNew question, boolean isExam) {
		this.activity = activity;
		this.question = question;
	}

	public QuestionDialog(Activity activity, QuestionNew question, boolean isExam, boolean isAnalysis) {
		this(activity, question, isExam);
	}

	public void setOnQuestionClickListener(OnQuestionClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		// One row per sub-question, so which in the click callback is the sub-question index.
		String[] items = new String[question.getSubquestionList().size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = "第" + (i + 1) + "小题";
		}
		new AlertDialog.Builder(activity).setTitle("第" + (position + 1) + "题")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSubquestionSelected(position, which);
					}
				}).show();
	}
}
