/*
 * Asks util.IpUtil whether a network is available for the context.
 */
package com.prisavan.utils;

import android.content.Context;

import util.IpUtil;

public class NetworkUtil {
	public static boolean isConnected(Context context) {
		return IpUtil.isNetworkAvailable(context);
	}
}
