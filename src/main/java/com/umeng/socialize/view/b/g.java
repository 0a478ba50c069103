/*
 * Listener that e.a(a) hands to getUserInfo. onStart moves the manager to SYNC and calls
 * callback.a(). onComplete updates the manager's entries and reports SUCCESS for status 200 and
 * FAIL otherwise, then returns the state to STABLE.
 */
package com.umeng.socialize.view.b;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.bean.q;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socom.net.o;

import java.util.Map;
import java.util.Set;

class g implements SocializeListeners.FetchUserListener {

	final e accountManager;
	private final e.a b;

	g(e accountManager, e.a callback) {


		this.accountManager = accountManager;
		this.b = callback;
	}

	@Override
	public void onComplete(int status, SocializeUser user) {

		// Locally stored logins are applied before the status check, so these entries are marked
		// even when the request fails.
		Map<SHARE_MEDIA, String> loginAccounts = com.umeng.socialize.a.d.a(accountManager.context);

		if(loginAccounts!=null && loginAccounts.size()>0){
			Set<SHARE_MEDIA> platforms = loginAccounts.keySet();
			for(p biz: accountManager.b){
				SHARE_MEDIA media = SHARE_MEDIA.convertToEmun(biz.a);
				if(platforms.contains(media)){
					biz.e = true;
					biz.g = loginAccounts.get(media);
				}
			}
		}

		if (status == 200 && user != null
				&& user.accounts != null) {
			if (user.loginAccount != null) {
				accountManager.g = user.loginAccount;
			}

			accountManager.a(user);
		} else {
			q.a(accountManager.context, status,null);
		}

		if (b != null) {
			b.a(status == 200 ? o.a.SUCCESS
					: o.a.FAIL);
		}

		// STABLE is set after the callback, so the callback still sees the SYNC state.
		accountManager.a(e.c.STABLE);
	}

	@Override
	public void onStart() {

		accountManager.a(e.c.SYNC);
		if (b != null) {
			b.a();
		}
	}
}
