package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ sign-in SDK (sign-in is not rebuilt). signIn() is no SDK member, added for
 * the tests' own call: it hands ThirdLoginFragment the signedInUser a test sets, in place of the
 * SDK's sign-in round trip; else nobody.
 */
public class Tencent {
	public static String[] signedInUser;

	/**
	 * appId and context go unused; the SDK's instance keeps both.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** openid and unionid of the user who signed in, or null when nobody did */
	public String[] signIn() {
		return signedInUser;
	}
}
