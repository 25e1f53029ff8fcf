/*
 * Hides the soft keyboard of the focused view; the context is cast to Activity, so it must be one,
 * and nothing happens when no view has focus.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommentHelper {

	public static void hideKeyboard(Context context) {
		View focus = ((Activity) context).getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
