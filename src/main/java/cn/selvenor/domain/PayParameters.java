/*
 * Read-only holder for one payment gateway setting: its parameter, type and gateway, all filled
 * from server data.
 */
package cn.selvenor.domain;

/** 支付网关配置，字段名与服务器返回的键一致 */
public class PayParameters {
	private String parameter;
	private String type;
	private String gateway;

	public String getParameter() {
		return parameter;
	}

	public String getType() {
		return type;
	}

	public String getGateway() {
		return gateway;
	}
}
