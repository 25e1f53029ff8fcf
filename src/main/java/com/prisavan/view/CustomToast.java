/*
 * Builds a plain Toast subclass with its text and duration set, from a string or a string
 * resource; the caller must still call show.
 */
package com.prisavan.view;

import android.content.Context;
import android.widget.Toast;

/** A text toast. */
public class CustomToast extends Toast {
	public CustomToast(Context context) {
		super(context);
	}

	public static CustomToast create(Context context, String text, int duration) {
		CustomToast toast = new CustomToast(context);
		toast.setText(text);
		toast.setDuration(duration);
		return toast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		// Resolves the resource with the given context and then builds through create.
		return create(context, context.getString(resId), duration);
	}
}
