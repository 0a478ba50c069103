// Stand-in for the Umeng social SDK's platform enum (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only three platforms here; the SDK's enum lists more.
	 */
	SINA, TENCENT, RENREN;

	/**
	 * The platform whose name equals the given one, ignoring case; null for an unknown name.
	 */
	public static SHARE_MEDIA convertToEmun(String name) {
		for (SHARE_MEDIA media : values()) {
			if (media.toString().equalsIgnoreCase(name)) {
				return media;
			}
		}
		return null;
	}
}
