package util;

import android.content.Context;

import java.util.HashMap;

import cn.selvenor.App;

/** 每个接口共用的请求参数 */
public class CommonParams {

	public static HashMap<String, String> newParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", "androidapp");
		params.put("market", App.market);
		return params;
	}

	public static HashMap<String, String> create(Context context) {
		return newParams();
	}

	public static HashMap<String, String> fromContext(Context context) {
		return newParams();
	}

	public static HashMap<String, String> defaults() {
		return newParams();
	}

	public static HashMap<String, String> getParams() {
		return newParams();
	}

	public static HashMap<String, String> get() {
		return newParams();
	}
}
