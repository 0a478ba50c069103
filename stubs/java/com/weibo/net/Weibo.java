// Stand-in for the Sina weibo SDK's client (com.weibo.net.Weibo): holds the access token only.
package com.weibo.net;

public class Weibo {

	public static String SERVER = "weibo-stand-in://api/";

	private static final String APP_KEY = "YOUR_SINA_APP_KEY";

	private static Weibo instance;

	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	/**
	 * Never null: without a token it is one whose token is empty.
	 */
	public AccessToken getAccessToken() {
		return accessToken != null ? accessToken : new AccessToken("");
	}

	public void setAccessToken(AccessToken token) {
		this.accessToken = token;
	}
}
