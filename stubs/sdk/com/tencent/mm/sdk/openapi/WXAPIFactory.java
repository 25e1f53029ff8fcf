package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's factory (sign-in is not rebuilt). signedInUser stays null
 * ("not signed in") unless a test's own call sets it.
 */
public class WXAPIFactory {
	public static String[] signedInUser;

	/**
	 * context and appId go unused; the SDK uses both.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public String[] signIn() {
				return signedInUser;
			}
		};
	}
}
