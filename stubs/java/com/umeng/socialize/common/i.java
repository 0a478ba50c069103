// Stand-in for the Umeng social SDK's platform list builder (com.umeng.socialize.common.i).
package com.umeng.socialize.common;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.p;

import java.util.ArrayList;
import java.util.List;

public class i {
	/**
	 * A new entry, unbound, for each platform the service knows.
	 */
	public static List<p> a(Context context, SocializeConfig config) {
		List<p> list = new ArrayList<p>();
		for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
			list.add(new p(media.toString()));
		}
		return list;
	}
}
