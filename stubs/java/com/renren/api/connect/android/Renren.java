// Stand-in for the Renren connect SDK's client (com.renren.api.connect.android.Renren).
package com.renren.api.connect.android;

import android.content.Context;

public class Renren {

	public Renren(String apiKey, String secret, String appId, Context context) {
	}

	public void logout(Context context) {
	}
}
