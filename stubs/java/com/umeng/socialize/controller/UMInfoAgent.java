// Stand-in for the Umeng social SDK's info agent (com.umeng.socialize.controller.UMInfoAgent).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {
	public static boolean isOauthed(Context context, SHARE_MEDIA media) {
		return com.umeng.socialize.a.d.a(context).containsKey(media);
	}
}
