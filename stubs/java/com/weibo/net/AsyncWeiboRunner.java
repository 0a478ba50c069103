// Stand-in for the Sina weibo SDK's request runner (com.weibo.net.AsyncWeiboRunner): sends nothing.
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Weibo weibo) {
	}

	public void request(Context context, String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// Echoes the parameters as the response and sends no request; the SDK passes on the
		// server's reply.
		listener.onComplete(params.toString());
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
