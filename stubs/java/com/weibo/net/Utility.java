// Stand-in for the Sina weibo SDK's utilities (com.weibo.net.Utility).
package com.weibo.net;

import android.content.Context;

public class Utility {
	/**
	 * The stand-in signs in through no web page, so there are no cookies to clear.
	 */
	public static void clearCookies(Context context) {
	}
}
