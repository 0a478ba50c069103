/*
 * Behaves exactly like j under another type; the constructor only passes its arguments up.
 */
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.p;

/**
 * 授权的回调: passes the start and the result on to the caller, as j does.
 */
class k extends j {

	k(e accountManager, e.a callback, p platform) {
		super(accountManager, callback, platform);
	}
}
