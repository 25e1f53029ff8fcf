package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ sign-in SDK (sign-in is not rebuilt): nobody is signed in unless a test's
 * own call sets signedInUser.
 */
public class Tencent {
	public static String[] signedInUser;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** openid and unionid of the user who signed in, or null when nobody did */
	public String[] signIn() {
		return signedInUser;
	}
}
