/*
 * onStart forwards to the callback's a(). onComplete clears the entry's e, f, g and h only on
 * status 200 and then reports SUCCESS. Any other status, e.g. 500, leaves the entry as it was and
 * reports FAIL.
 */
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socom.net.o;

/**
 * 删除授权: once the service has removed the authorization, the platform entry is unbound.
 */
class h implements SocializeListeners.SocializeClientListener {

	private final e.a b;
	private final p c;

	h(e accountManager, e.a callback, p platform) {
		this.b = callback;
		this.c = platform;
	}

	@Override
	public void onStart() {
		if (b != null) {
			b.a();
		}
	}

	@Override
	public void onComplete(int status, SocializeEntity entity) {
		if (status == 200) {
			c.e = false;
			c.f = false;
			c.g = null;
			c.h = null;
		}
		if (b != null) {
			b.a(status == 200 ? o.a.SUCCESS : o.a.FAIL);
		}
	}
}
