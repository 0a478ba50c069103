// Stand-in for the Sina weibo SDK's access token (com.weibo.net.AccessToken).
package com.weibo.net;

public class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
