/*
 * Shows a single-choice list dialog with a title and a confirm button. Each show creates a new
 * Dialog and keeps the latest one for dismiss. Item clicks and the confirm button go to the
 * caller's listeners, and the dialog does not close itself on either, so the confirm listener must
 * call dismiss to close it.
 */
package common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.R;

/**
 * 单选对话框：标题、选项列表与确定按钮（btnClose_layout_dialog_choice）
 */
public class ChoiceDialog {

	private final Activity activity;
	private Dialog dialog;

	public ChoiceDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(String title, String[] items, AdapterView.OnItemClickListener itemListener,
			View.OnClickListener confirmListener, int checkedIndex) {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.layout_dialog_choice);
		((TextView) dialog.findViewById(R.id.tvTitle_layout_dialog_choice)).setText(title);
		ListView list = (ListView) dialog.findViewById(R.id.lv_layout_dialog_choice);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_single_choice, items));
		// A negative index leaves every item unchecked; e.g. -1 shows the list with no mark.
		if (checkedIndex >= 0) {
			list.setItemChecked(checkedIndex, true);
		}
		list.setOnItemClickListener(itemListener);
		dialog.findViewById(R.id.btnClose_layout_dialog_choice).setOnClickListener(confirmListener);
		dialog.show();
	}

	public void dismiss() {
		// Does nothing if show was never called; after several shows only the latest dialog is
		// dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
