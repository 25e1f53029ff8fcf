/*
 * Alert dialog with a fixed hint and one button; its null listener only dismisses the dialog.
 */
package cn.selvenor.question;

import android.app.Activity;
import android.app.AlertDialog;

/** 首次答题的操作提示 */
public class GuideDialog extends AlertDialog {
	public GuideDialog(Activity activity) {
		super(activity);
		setMessage("左右滑动切换试题，答完一题后显示解析");
		setButton(BUTTON_POSITIVE, "知道了", (OnClickListener) null);
	}
}
