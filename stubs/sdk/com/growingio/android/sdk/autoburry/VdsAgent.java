// Stand-in for the GrowingIO analytics agent: events of the instrumented code are not collected.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class VdsAgent {
	public static void onSetViewVisibility(View view, int visibility) {
	}

	public static void onNewIntent(Object activity, Intent intent) {
	}

	public static void showToast(Toast toast) {
	}

	public static void showDialog(Dialog dialog) {
	}

	public static void onClick(Object target, View view) {
	}

	public static void lambdaOnClick(View view) {
	}

	public static FragmentTransaction onFragmentTransactionReplace(FragmentTransaction t, int id, Fragment f,
			FragmentTransaction result) {
		return result;
	}
}
