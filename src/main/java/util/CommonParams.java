/*
 * Returns a new, empty, mutable map on every call, so callers never share one parameter map.
 */
package util;

import java.util.HashMap;

/** 每个接口共用的请求参数：没有各接口都要的参数，给出新的参数表，调用方放入各自的参数 */
public class CommonParams {

	public static HashMap<String, String> newParams() {
		return new HashMap<String, String>();
	}
}
