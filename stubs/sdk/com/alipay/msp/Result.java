package com.alipay.msp;

import java.util.Map;

/** Stand-in for the Alipay SDK's pay result (pay is not rebuilt): resultStatus and result of the answer map. */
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
