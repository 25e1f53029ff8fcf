/*
 * Base for the com.prisavan screens on top of cn.selvenor.main.BaseActivity. It keeps the context
 * and a request tag taken from the class's simple name. It reports each resume and pause to App so
 * that App.isActivityOnTop knows the front screen. Messages from the base's onMessage go to
 * handleMessage, which subclasses override.
 */
package com.prisavan.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.prisavan.App;
import com.prisavan.view.CommonDialog;

import cn.selvenor.view.ConfirmDialog;

/** The other version's screen base: cn.selvenor's BaseActivity with the names its screens use. */
public class BaseActivity extends cn.selvenor.main.BaseActivity {

	protected Context baseContext;
	protected String requestTag = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
	}

	@Override
	public void onResume() {
		super.onResume();
		App.setTopActivity(this, true);
	}

	@Override
	public void onPause() {
		super.onPause();
		App.setTopActivity(this, false);
	}

	@Override
	protected void onMessage(Message msg) {
		handleMessage(msg);
	}

	/** Messages sent to {@link #handler}. */
	protected void handleMessage(Message msg) {
	}

	public void refreshHome() {
	}

	/**
	 * Hides the loading indicator before the base class's network error handling runs.
	 */
	protected void onRequestFailed() {
		dismissLoading();
		handleNetworkError();
	}

	public void showConfirmDialog(String title, String message, String positive,
			final CommonDialog.ButtonClickListener positiveListener, String negative,
			final CommonDialog.ButtonClickListener negativeListener) {
		// Adapts CommonDialog listeners to ConfirmDialog's; both listeners must be non-null, as
		// each is called directly when its button is clicked.
		ConfirmDialog.show(this, title, message, positive, new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(int which, android.view.View v) {
				positiveListener.onButtonClick(which, v);
			}
		}, negative, new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(int which, android.view.View v) {
				negativeListener.onButtonClick(which, v);
			}
		});
	}
}
