package com.umeng.socialize.view.b;

import java.util.ArrayList;

/**
 * 状态通知器: passes each new state on to every listener registered in the account manager.
 */
class f implements e.b {

	final e a_3;

	f(e accountManager) {
		this.a_3 = accountManager;
	}

	@Override
	public void a(e.c newState) {
		if (a_3.f == null) {
			return;
		}
		// A copy, so a listener may unregister itself while being told.
		for (e.b listener : new ArrayList<e.b>(a_3.f)) {
			listener.a(newState);
		}
	}
}
