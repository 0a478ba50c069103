/*
 * A callback may be null; then the entry is still updated but nobody is told.
 */
package com.umeng.socialize.view.b;

import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socom.net.o;

/**
 * 授权: a uid from the service marks the platform entry bound.
 */
class i implements SocializeListeners.OauthCallbackListener {

	private final e.a b;
	private final p c;

	i(e accountManager, e.a callback, p platform) {
		this.b = callback;
		this.c = platform;
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		if (b != null) {
			b.a(o.a.FAIL);
		}
	}

	@Override
	public void onComplete(Bundle value, SHARE_MEDIA platform) {
		// A null bundle and a missing or empty "uid" are handled alike: the entry is left
		// unchanged and FAIL is reported, just as onError does.
		String uid = value != null ? value.getString("uid") : null;
		if (!TextUtils.isEmpty(uid)) {
			c.e = true;
			c.g = uid;
		}
		if (b != null) {
			b.a(TextUtils.isEmpty(uid) ? o.a.FAIL : o.a.SUCCESS);
		}
	}
}
