/*
 * Static, writable WeChat Pay merchant values shared across the whole process.
 */
package cn.selvenor;

/** 微信支付的商户配置（由发布方填写） */
public class WxPayConfig {
	public static String appId = "", partnerId = "", key = "";
}
