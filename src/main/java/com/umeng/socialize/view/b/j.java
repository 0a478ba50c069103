/*
 * Both callbacks go unchanged to the wrapped callback, or nowhere when it is null; the account
 * manager and platform arguments are not kept.
 */
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.p;
import com.umeng.socom.net.o;

/**
 * 删除授权的回调: passes the start and the result on to the caller.
 */
class j implements e.a {

	private final e.a b;

	j(e accountManager, e.a callback, p platform) {
		this.b = callback;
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
