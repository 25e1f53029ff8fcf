package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment task (pay is not rebuilt): no payment is made, every
 * order answers unpaid ("4000") unless a test's own call sets resultStatus.
 */
public class PayTask {
	public static String resultStatus = "4000";

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		// No memo entry is put in, unlike the SDK's answer map.
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", resultStatus);
		result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
		return result;
	}
}
