// Stand-in for the Sina weibo SDK's request runner (com.weibo.net.AsyncWeiboRunner): keeps the request, sends nothing.
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	/** the last request's url and parameters */
	public static String lastUrl;
	public static WeiboParameters lastParams;

	public AsyncWeiboRunner(Weibo weibo) {
	}

	public void request(Context context, String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		synchronized (AsyncWeiboRunner.class) {
			lastUrl = url;
			lastParams = params;
		}
		listener.onComplete(params.toString());
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
