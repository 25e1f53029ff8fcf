/*
 * Builds and shows a non-cancelable AlertDialog. Each button is created only when its label is
 * non-null, and its click is forwarded to an optional DialogClickListener together with the
 * dialog's decor view.
 */
package cn.selvenor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框：标题、内容与至多两个按钮
 */
public class ConfirmDialog {

	public interface DialogClickListener {
		void onClick(int which, View confDialog);
	}

	public static AlertDialog show(Context context, String title, String message,
			String positive, final DialogClickListener positiveListener,
			String negative, final DialogClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setCancelable(false);
		if (positive != null) {
			builder.setPositiveButton(positive, listener(positiveListener));
		}
		if (negative != null) {
			builder.setNegativeButton(negative, listener(negativeListener));
		}
		return builder.show();
	}

	private static DialogInterface.OnClickListener listener(final DialogClickListener l) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (l != null) {
					// which is the AlertDialog button constant (BUTTON_POSITIVE or
					// BUTTON_NEGATIVE), and the decor view lets the listener look up views in the
					// dialog window. AlertDialog dismisses itself after a button click.
					l.onClick(which, ((AlertDialog) dialog).getWindow().getDecorView());
				}
			}
		};
	}
}
