// Stand-in for the Tencent weibo SDK's configuration (com.tencent.weibo.utils.Configuration).
package com.tencent.weibo.utils;

public class Configuration {
	public static String wifiIp;
}
