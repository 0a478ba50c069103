// Stand-in for the Umeng social SDK's error reporter (com.umeng.socialize.bean.q).
package com.umeng.socialize.bean;

import android.content.Context;
import android.util.Log;

public class q {
	public static void a(Context context, int status, String msg) {
		Log.w("q", "social request failed [" + status + "] " + (msg == null ? "" : msg));
	}
}
