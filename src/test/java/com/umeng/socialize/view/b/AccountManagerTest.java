/*
 * Robolectric tests that build instances of e from the application context and "Android", read
 * their p entries through a(), and record every callback into the shared events list as strings,
 * in call order. The assertions pin down the order of the entries, what two calls of c on one
 * entry leave behind, and the events a second instance produces once a listener and a callback are
 * registered.
 */
package com.umeng.socialize.view.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.p;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socom.net.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

	private Context context;
	/**
	 * JUnit builds a new test-class instance for each test, so events starts empty in every test.
	 */
	private final List<String> events = new ArrayList<String>();

	private final e.a callback = new e.a() {
		@Override
		public void a() {
			events.add("start");
		}

		@Override
		public void a(o.a status) {
			events.add(status.toString());
		}
	};

	private final e.b listener = new e.b() {
		@Override
		public void a(e.c newState) {
			events.add(newState.toString());
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	private static p entry(e manager, SHARE_MEDIA media) {
		for (p platform : manager.a()) {
			// Entries are found by converting platform.a with convertToEmun, so a test never
			// depends on an entry's position.
			if (SHARE_MEDIA.convertToEmun(platform.a) == media) {
				return platform;
			}
		}
		throw new AssertionError("no entry for " + media);
	}

	@Test
	public void listsEachPlatformUnbound() {
		e manager = new e(context, "Android");

		List<SHARE_MEDIA> listed = new ArrayList<SHARE_MEDIA>();
		for (p platform : manager.a()) {
			listed.add(SHARE_MEDIA.convertToEmun(platform.a));
			assertFalse(platform.e);
		}
		assertEquals(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN), listed);
	}

	@Test
	public void toggleBindsAnUnboundPlatformThenUnbindsIt() {
		e manager = new e(context, "Android");
		p sina = entry(manager, SHARE_MEDIA.SINA);

		manager.c(sina, callback);
		assertTrue(sina.e);
		assertFalse(TextUtils.isEmpty(sina.g));
		assertTrue(UMInfoAgent.isOauthed(context, SHARE_MEDIA.SINA));
		assertEquals(Arrays.asList("start", "SUCCESS"), events);

		// Cleared so the events of the second call are checked on their own.
		events.clear();
		manager.c(sina, callback);
		assertFalse(sina.e);
		assertNull(sina.g);
		assertNull(sina.h);
		assertFalse(UMInfoAgent.isOauthed(context, SHARE_MEDIA.SINA));
		assertEquals(Arrays.asList("start", "SUCCESS"), events);
	}

	@Test
	public void syncMarksAuthorizedAccountsAndTellsAListenerRegisteredTwiceOnce() {
		e other = new e(context, "Android");
		// The test expects what this call leaves behind to be picked up by the instance built
		// next; the uid read from it is kept for comparison.
		other.c(entry(other, SHARE_MEDIA.RENREN), null);
		String uid = entry(other, SHARE_MEDIA.RENREN).g;

		e manager = new e(context, "Android");
		// Registered twice, yet the expected events hold each of the listener's states only once.
		manager.a(listener);
		manager.a(listener);
		manager.a(callback);

		p renren = entry(manager, SHARE_MEDIA.RENREN);
		assertTrue(renren.e);
		assertEquals(uid, renren.g);
		assertEquals(uid, renren.h.getUsid());
		assertFalse(entry(manager, SHARE_MEDIA.SINA).e);
		assertEquals(Arrays.asList("SYNC", "start", "SUCCESS", "STABLE"), events);
	}
}
