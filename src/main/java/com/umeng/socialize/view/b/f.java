/*
 * The listener list is read from accountManager on every call, so listeners added after this
 * notifier was made are reached too; a null list tells nobody.
 */
package com.umeng.socialize.view.b;

import java.util.ArrayList;

/**
 * 状态通知器: passes each new state on to every listener registered in the account manager.
 */
class f implements e.b {

	final e accountManager;

	f(e accountManager) {
		this.accountManager = accountManager;
	}

	@Override
	public void a(e.c newState) {
		if (accountManager.f == null) {
			return;
		}
		// A copy, so a listener may unregister itself while being told.
		for (e.b listener : new ArrayList<e.b>(accountManager.f)) {
			listener.a(newState);
		}
	}
}
