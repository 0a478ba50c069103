// Stand-in for the Tencent weibo SDK's OAuth bean (com.tencent.weibo.beans.OAuth).
package com.tencent.weibo.beans;

public class OAuth {

	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	/** 2: the token request failed */
	private int status;

	public OAuth() {
	}

	/**
	 * Ignores all three arguments, which the SDK's bean keeps.
	 */
	public OAuth(String consumerKey, String consumerSecret, String callbackUrl) {
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String v) {
		oauth_token = v;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String v) {
		oauth_token_secret = v;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String v) {
		oauth_verifier = v;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
