package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.p;
import com.umeng.socom.net.o;

/**
 * 授权的回调: passes the start and the result on to the caller.
 */
class k implements e.a {

	final e a_3;
	private final e.a b;
	private final p c;

	k(e accountManager, e.a callback, p platform) {
		this.a_3 = accountManager;
		this.b = callback;
		this.c = platform;
	}

	@Override
	public void a() {
		if (b != null) {
			b.a();
		}
	}

	@Override
	public void a(o.a status) {
		if (b != null) {
			b.a(status);
		}
	}
}
