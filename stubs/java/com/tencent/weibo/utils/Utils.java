// Stand-in for the Tencent weibo SDK's utilities (com.tencent.weibo.utils.Utils).
package com.tencent.weibo.utils;

public class Utils {
	/**
	 * An address as WifiInfo gives it (lowest byte first) in dotted form.
	 */
	public static String intToIp(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
	}
}
