/*
 * Thin pass-through to Toast.makeText; the caller still has to call show() on the returned Toast.
 */
package cn.selvenor.view;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
