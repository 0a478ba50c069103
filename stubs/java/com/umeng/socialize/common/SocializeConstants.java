// Stand-in for the Umeng social SDK's constants (com.umeng.socialize.common.SocializeConstants).
package com.umeng.socialize.common;

public class SocializeConstants {
	public static String APPKEY;
}
