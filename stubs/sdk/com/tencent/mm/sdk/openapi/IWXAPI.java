package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API object. WeChat sign-in is a sign-in service and is not rebuilt:
 * signIn() is no SDK member, added for the tests' own call: it hands ThirdLoginFragment the user
 * a test sets through WXAPIFactory, in place of the SDK's sign-in round trip; else nobody.
 */
public interface IWXAPI {
	/** openid and unionid of the user who signed in, or null when nobody did */
	String[] signIn();

	/**
	 * Always true here; the SDK's answer tells whether registration succeeded.
	 */
	default boolean registerApp(String appId) {
		return true;
	}

	/** WeChat pay is not rebuilt: no request reaches WeChat, nothing is paid. */
	default boolean sendReq(com.tencent.mm.sdk.modelpay.PayReq req) {
		return false;
	}
}
