/*
 * Forwards to android.util.Log. Only e passes the message through String.valueOf, so a null
 * message is logged there as "null".
 */
package util;

import android.util.Log;

public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
