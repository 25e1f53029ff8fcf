/*
 * Passes every click straight to onViewClick, which each subclass must implement.
 */
package com.prisavan.utils;

import android.view.View;

/** A click listener whose subclasses handle clicks in onViewClick. */
public abstract class ViewClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	public abstract void onViewClick(View v);
}
