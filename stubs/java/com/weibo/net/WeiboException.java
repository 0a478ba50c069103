// Stand-in for the Sina weibo SDK's exception (com.weibo.net.WeiboException).
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
