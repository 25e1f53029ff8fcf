/*
 * Opens a jump's link in whatever app handles a view intent; a jump whose url is null or empty
 * does nothing, whatever its page id.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prisavan.bean.JumpParam;

/** Opens where a tap leads. This program has no pages of the other version, so only links open. */
public class JumpHandler {
	private static final JumpHandler instance = new JumpHandler();

	public static JumpHandler getInstance() {
		return instance;
	}

	public void jump(Context context, JumpParam param) {
		if (!TextUtils.isEmpty(param.getUrl())) {
			// FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the
			// application's, start the activity.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(param.getUrl()))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
