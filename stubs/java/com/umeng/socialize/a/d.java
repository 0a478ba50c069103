// Stand-in for the Umeng social SDK's store of the platforms authorized on this device (com.umeng.socialize.a.d).
package com.umeng.socialize.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

public class d {

	/** per running app: authorized platform -> its uid */
	private static final Map<Context, Map<SHARE_MEDIA, String>> loginsByApp = new WeakHashMap<Context, Map<SHARE_MEDIA, String>>();

	/**
	 * The platforms authorized in this app, each with its uid. The map is live: the service adds
	 * and removes entries in it.
	 */
	public static synchronized Map<SHARE_MEDIA, String> a(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Map<SHARE_MEDIA, String> logins = loginsByApp.get(app);
		if (logins == null) {
			logins = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
			loginsByApp.put(app, logins);
		}
		return logins;
	}
}
