// Stand-in for the Tencent weibo SDK's OAuth client (com.tencent.weibo.utils.OAuthClient): no server is asked.
package com.tencent.weibo.utils;

import android.text.TextUtils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	/**
	 * A callback that brought both a token and a verifier is taken as granted; any other gets
	 * status 2 (failed).
	 */
	public OAuth accessToken(OAuth oauth) throws Exception {
		if (TextUtils.isEmpty(oauth.getOauth_token()) || TextUtils.isEmpty(oauth.getOauth_verifier())) {
			oauth.setStatus(2);
		} else {
			oauth.setStatus(0);
			if (oauth.getOauth_token_secret() == null) {
				oauth.setOauth_token_secret("");
			}
		}
		return oauth;
	}
}
