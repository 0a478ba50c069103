/*
 * Keeps a list of platform entries built from the social service config, plus a SYNC/STABLE state.
 * a(a) requests user info through g, which updates matching entries and the login account and
 * moves the state to SYNC, then back to STABLE. c(p, a) toggles one entry: deleteOauth when its e
 * flag is set, doOauthVerify otherwise. Registered b listeners are kept in f.
 */
package com.umeng.socialize.view.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socom.net.o;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理
 *
 */
public class e {

	private static final String a = e.class.getName();
	/**
	 * 当前的状态(平稳, 同步)
	 */
	private c h;
	/**
	 * 状态监听器
	 */
	List<b> f;
	/**
	 * 状态通知器
	 */
	private b stateNotifier;

	public enum c {
		SYNC, STABLE
	}

	/**
	 * Returns the login account that g stores when a user-info reply with status 200 carries one;
	 * null until then.
	 */
	public SnsAccount b() {
		return g;
	}

	SnsAccount g;

	private UMSocialService d;
	Context context;
	List<p> b;

	public e(Context context, String descptor) {
		this.context = context;
		this.h = c.STABLE;
		stateNotifier = new f(this);

		d = UMServiceFactory.getUMSocialService(descptor, RequestType.SOCIAL);
		b = com.umeng.socialize.common.i.a(context, d.getConfig());

	}

	/**
	 * Matches each account to entries whose a equals its platform name ignoring case, skipping
	 * empty names. e is set only for a non-empty usid, and f only when default_platform's text
	 * equals a exactly, with case. Any exception there, such as a null default_platform, just
	 * leaves f unchanged.
	 */
	void a(SocializeUser user) {
		for (SnsAccount acc : user.accounts) {
			for (p platform : b) {
				if (!TextUtils.isEmpty(platform.a) && !TextUtils.isEmpty(acc.getPlatform()) && platform.a.equalsIgnoreCase(acc.getPlatform())) {
					platform.h = acc;
					platform.g = acc.getUsid();
					if (!TextUtils.isEmpty(platform.g)) {
						platform.e = true;
					}

					try {
						if (user.default_platform.toString().equals(platform.a)) {
							platform.f = true;
						}
					} catch (Exception e) {

					}
				}
			}
		}
	}

	public List<p> a() {
		return b;
	}

	public synchronized void a(p platform, a callback) {
		d.deleteOauth(context, SHARE_MEDIA.convertToEmun(platform.a), new h(this, callback, platform));
	}

	public void a(a callback) {

		g lis = new g(this, callback);

		d.getUserInfo(context, lis);
	}

	/**
	 * Creates f on first use; a listener already present is logged and not added twice.
	 */
	public void a(b listener) {
		if (f == null) {
			f = new ArrayList<b>();
		}
		if (f.contains(listener)) {
			Log.d(a, "this OBListener has register..");
		} else {
			f.add(listener);
		}
	}

	// 设置状态
	/**
	 * 设置状态
	 *
	 * @param state
	 */
	public synchronized void a(c state) {
		// Only a real change reaches stateNotifier, so repeated calls with the same state notify no one.
		if (this.h != state) {
			this.h = state;
			stateNotifier.a(state);
		}
	}

	/**
	 * callback.a() runs before the OAuth request is even sent.
	 */
	public synchronized void b(p platform, a callback) {
		if (callback != null) {
			callback.a();
		}
		d.doOauthVerify(context, SHARE_MEDIA.convertToEmun(platform.a), new i(this, callback, platform));
	}

	public void b(b listener) {
		if (f != null) {
			if (f.contains(listener)) {
				f.remove(listener);
			}
		}
	}

	// 已授权则删除授权, 否则进行授权
	public void c(p platform, a callback) {

		if (platform.e) {
			a(platform, new j(this, callback, platform));
		} else {
			b(platform, new k(this, callback, platform));
		}
	}

	public interface b {
		public void a(c newState);
	}

	public interface a {
		public void a();

		public void a(o.a status);

	}

}
