/*
 * Keeps a jump in the default preferences as JSON under pending_jump and reads it back as a
 * JumpParam. hasPendingJump checks only that the key exists. setPendingJump(false) and onAppExit
 * remove it, and setPendingJump(true) stores nothing.
 */
package manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.prisavan.bean.JumpParam;

/**
 * The account's remembered choices: the jump saved for after sign-in (preference
 * "pending_jump", JumpParam JSON).
 */
public class AccountManager {
	private static final AccountManager instance = new AccountManager();

	public static AccountManager getInstance() {
		return instance;
	}

	public boolean hasPendingJump(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains("pending_jump");
	}

	public JumpParam getPendingJump(Context context) {
		// With no saved jump, Gson gets null and returns null.
		return new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pending_jump", null), JumpParam.class);
	}

	/** false forgets the saved jump. */
	public void setPendingJump(Context context, boolean pending) {
		if (!pending) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove("pending_jump").apply();
		}
	}

	/** A jump saved for after sign-in does not outlive the app. */
	public void onAppExit(Context context) {
		setPendingJump(context, false);
	}

	/** Nothing reads when the notification prompt was closed: nothing is kept. */
	public void onNoticeDialogClosed(Context context) {
	}
}
