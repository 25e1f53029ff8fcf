package com.alipay.msp;

import java.util.Map;

/** The result map of an Alipay payment (keys resultStatus, result, memo), as the pay screen reads it. */
public class Result {
	private final String resultStatus, result;

	public Result(Map<String, String> map) {
		resultStatus = map == null ? null : map.get("resultStatus");
		result = map == null ? null : map.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
