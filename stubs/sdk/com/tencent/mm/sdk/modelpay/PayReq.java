/*
 * The SDK's PayReq also extends BaseReq and checks its arguments.
 */
package com.tencent.mm.sdk.modelpay;

/** Stand-in for the WeChat SDK's pay request (pay is not rebuilt): the fields the app fills. */
public class PayReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
