// Stand-in for the Umeng social SDK's service (com.umeng.socialize.controller.UMSocialService): authorizes on this device, keeps shares in memory, no network.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	/** the last text posted to each platform */
	public static final Map<SHARE_MEDIA, String> lastPosted = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService(String descriptor, RequestType type) {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Authorizes the platform on this device: its uid (the same each time on this device) is
	 * remembered and handed to the listener under "uid".
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.OauthCallbackListener listener) {
		if (media == null) {
			listener.onError(new SocializeException("unknown platform"), media);
			return;
		}
		// Grants at once with no sign-in page, where the SDK sends the user to the platform to
		// authorize.
		String uid = uid(context, media);
		com.umeng.socialize.a.d.a(context).put(media, uid);
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onComplete(value, media);
	}

	public void deleteOauth(Context context, SHARE_MEDIA media, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		if (media == null) {
			listener.onComplete(-1, new SocializeEntity());
			return;
		}
		com.umeng.socialize.a.d.a(context).remove(media);
		listener.onComplete(200, new SocializeEntity());
	}

	/**
	 * Reports one account for each platform authorized on this device.
	 */
	public void getUserInfo(Context context, SocializeListeners.FetchUserListener listener) {
		listener.onStart();
		SocializeUser user = new SocializeUser();
		user.accounts = new ArrayList<SnsAccount>();
		for (Map.Entry<SHARE_MEDIA, String> login : com.umeng.socialize.a.d.a(context).entrySet()) {
			user.accounts.add(new SnsAccount(login.getKey().toString(), login.getValue()));
		}
		listener.onComplete(200, user);
	}

	/**
	 * Keeps the text as the platform's last post; a platform not authorized here gets -101.
	 */
	public void postShare(Context context, SHARE_MEDIA media, UMShareMsg msg, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		if (media == null || !UMInfoAgent.isOauthed(context, media)) {
			listener.onComplete(media, -101, new SocializeEntity());
			return;
		}
		// Nothing reaches the platform; the SDK's call posts the text there.
		synchronized (lastPosted) {
			lastPosted.put(media, msg.text);
		}
		listener.onComplete(media, 200, new SocializeEntity());
	}

	private String uid(Context context, SHARE_MEDIA media) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null) {
			device = context.getPackageName();
		}
		String seed = device + "/" + media;
		return media.toString().toLowerCase() + "_"
				+ UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 16);
	}
}
