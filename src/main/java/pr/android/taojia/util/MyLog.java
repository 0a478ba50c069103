/*
 * Forwards to android.util.Log after String.valueOf, so a null message is logged as the text
 * "null" instead of throwing.
 */
package pr.android.taojia.util;

import android.util.Log;

/**
 * Logging that takes any value as the message (numbers, maps, null).
 */
public class MyLog {
	public static void d(String tag, Object msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
