/*
 * Declares only the button callback that BaseActivity.showConfirmDialog adapts to ConfirmDialog's
 * listener.
 */
package com.prisavan.view;

import android.view.View;

/** The other version's dialog; its screens show it through BaseActivity.showConfirmDialog. */
public class CommonDialog {
	public interface ButtonClickListener {
		void onButtonClick(int which, View v);
	}
}
