// Stand-in for the Tencent weibo SDK's API (com.tencent.weibo.api.T_API): keeps the post, sends nothing.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

public class T_API {

	/** the last posted text */
	public static String lastContent;

	public String add(OAuth oauth, String format, String content, String clientip, String jing, String wei) throws Exception {
		synchronized (T_API.class) {
			lastContent = content;
		}
		// A fixed reply, with nothing posted; the SDK returns the server's reply.
		return "{\"ret\":0}";
	}
}
