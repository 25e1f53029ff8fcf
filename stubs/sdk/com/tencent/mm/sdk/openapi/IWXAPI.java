package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API object. WeChat sign-in is a sign-in service and is not rebuilt:
 * nobody is signed in unless a test's own call sets a user through WXAPIFactory.
 */
public interface IWXAPI {
	/** openid and unionid of the user who signed in, or null when nobody did */
	String[] signIn();

	default boolean registerApp(String appId) {
		return true;
	}

	/** WeChat pay is not rebuilt: no request reaches WeChat, nothing is paid. */
	default boolean sendReq(com.tencent.mm.sdk.modelpay.PayReq req) {
		return false;
	}
}
