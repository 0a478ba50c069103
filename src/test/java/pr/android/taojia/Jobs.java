/*
 * Static helpers for Robolectric tests that drive the app through its real screens. Worker threads
 * run for real while the main looper stays paused, so until and pass alternate idling the looper
 * with short sleeps to let both sides progress, and tapAndJoin waits on the threads themselves.
 * Navigation takes the intent the previous screen started and builds that activity with
 * Robolectric, and fresh clears the static state the app keeps between tests.
 */
package pr.android.taojia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import taojia.server.StubServer;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.ui.BaseActivity;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.util.TjSharePreferences;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/** What the job tests share: the stand-in server, running the app's worker threads, following its screens. */
public final class Jobs {

	private Jobs() {
	}

	/** Starts the stand-in server (once per JVM). */
	public static void startServer() {
		StubServer.start();
	}

	/** Lets worker threads run and delivers what they post to the main looper, until cond holds (10 s at most). */
	public static boolean until(BooleanSupplier cond) {
		// 200 rounds of idling plus a 50 ms sleep bound the wait near 10 s; the condition is
		// checked after each idle, so posted results are seen at once.
		for (int i = 0; i < 200; i++) {
			// Runs everything posted to the main looper so far, such as the handler messages a
			// worker sent.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** Taps the view, then waits, without running the main looper, for the worker threads the tap started to end. */
	public static void tapAndJoin(View view) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertTrue(view.performClick());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads with default names match, since new Thread() names them "Thread-" plus
			// a number; threads named otherwise are not waited on.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				try {
					// Each join is capped at 10 s, so a stuck worker slows the test instead of
					// hanging it.
					t.join(10000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Moves the app's clock on by ms (its delayed messages and timers), letting worker threads run meanwhile. */
	public static void pass(long ms) {
		// Steps in 100 ms slices, so pass(250) runs three slices and moves the clock 300 ms; each
		// slice fires the delayed messages due within it.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the app from the manifest's launcher, as the home screen would: the loading screen. */
	public static Activity launch() {
		startServer();
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage reads the launcher activity from the manifest, so this follows
		// whichever screen the manifest names.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app as a user who has seen the first-run tour, and returns the screen it moves on to (search). */
	public static SearchActivity searchScreen() {
		Context app = RuntimeEnvironment.getApplication();
		TjSharePreferences.saveIsSysFirstLoad(app);
		return (SearchActivity) next(launch());
	}

	/** Opens an activity with an intent, as Android would. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the activity returned is
		// resumed and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the screen that from starts and opens it; fails when none comes. */
	public static Activity next(Activity from) {
		// A one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started screen is taken
		// only once.
		if (!until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null)) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened no screen; last toast: " + toast());
		}
		try {
			return open(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the last toast shown, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts a test afresh: the server emptied, no user logged in, stored or bound, the app's preference file reread. */
	public static void fresh() {
		startServer();
		StubServer.reset();
		// Static fields keep their values from one test to the next, so the app's login and
		// binding statics are put back here.
		AppSession.userId = 0;
		BaseActivity.mThisSNSType = "";
		BaseActivity.isBindSinaWeibo = BaseActivity.isBindQWeibo = BaseActivity.isBindRenRen = false;
		try {
			// A renamed field makes fresh fail with AssertionError instead of leaving a cached
			// profile in place.
			for (String name : new String[] { "mSysProfile", "mUserProfile" }) {
				Field field = TjSharePreferences.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Stores the demo user as logged in, with auto login "yes" or "no", as a login leaves it. */
	public static void saveDemo(String autoLogin) {
		Context app = RuntimeEnvironment.getApplication();
		// The session id and the stored id are both set, so code that reads either one finds the
		// demo user logged in.
		AppSession.userId = 1;
		TjSharePreferences.saveSysUserId(app, 1);
		TjSharePreferences.saveSysUserMail(app, "demo@example.com");
		TjSharePreferences.saveUserInfo(app, "demo@example.com", "123456", "演示用户", autoLogin);
	}

	/** Runs r with the stand-in server stopped, then starts it again. */
	public static void offline(Runnable r) {
		StubServer.stop();
		// finally restarts the server even when r fails an assertion, so later tests can still
		// reach it.
		try {
			r.run();
		} finally {
			StubServer.start();
		}
	}

	/** Takes the device off the network. */
	public static void noNetwork(Activity a) {
		// A null active network is what AndroidUtil.isInternetConnected reads as offline.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The demo user logs in on the login screen the app opened, which closes with RESULT_OK. */
	public static void logIn(Activity login) {
		type(login, R.id.mailedit, "demo@example.com");
		type(login, R.id.password_edit, "123456");
		click(login, R.id.login_btn);
		// Waits for the screen to finish; the last toast goes into the failure message to show why
		// the login did not go through.
		assertTrue("login: " + toast(), until(login::isFinishing));
		assertEquals(1, AppSession.userId);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** Types the keyword on the search screen (null: keeps the text), taps 搜索 and returns the screen that opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T search(SearchActivity s, String keyword) {
		if (keyword != null) {
			type(s, R.id.main_edit, keyword);
		}
		return (T) next(click(s, R.id.main_go));
	}

	/** Hands the finished child's result to the screen that started it, as Android does. */
	public static void back(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own starting intent is passed so the shadow can match it with the intents
		// the parent started for a result and find their request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks the view id (it must handle the click); returns the screen. */
	public static Activity click(Activity a, int id) {
		// performClick returns false when the view has no click listener, so a button that does
		// nothing fails the test.
		assertTrue(a.findViewById(id).performClick());
		return a;
	}

	/** Opens the bar's "more" panel and presses its button id; returns the screen. */
	public static Activity more(Activity a, int id) {
		return click(click(a, R.id.more_btn), id);
	}

	/** Types text into the view id. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text the view id of the screen shows. */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text the view id inside root (a row, a dialog) shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The drawable resource of the view's background, 0 if none. */
	public static int background(View view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Presses a button of the latest alert dialog. */
	public static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling after the click runs what the button posted to the main looper, such as the
		// dialog's dismissal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest popup window, once it shows. */
	public static PopupWindow popup() {
		assertTrue(until(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p.isShowing();
		}));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits until the latest dialog (a screen's progress dialog) is gone. */
	public static void settle() {
		assertTrue(until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// No dialog at all also counts as settled, so screens that never showed one pass at
			// once.
			return d == null || !d.isShowing();
		}));
	}

	/** The screen's list listId once its rows are loaded (progress dialog gone). */
	public static ListView list(Activity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		assertTrue("no list on " + a.getClass().getSimpleName() + "; toast: " + toast(),
				until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
		// Rows can arrive before the progress dialog closes, so the dialog is waited for as well.
		settle();
		return list;
	}

	/** Lays a view out on a 480 x 1600 screen. */
	public static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
	}

	/** The row at position, as the list draws it. */
	public static View row(ListView list, int position) {
		// Builds a new row from the adapter with no recycled view, so it shows the adapter's data,
		// not what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The text a row of the list shows in textId. */
	public static String rowText(ListView list, int position, int textId) {
		return text(row(list, position), textId);
	}

	/** The texts the rows of a list show in textId (the footers left out). */
	public static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Footers sit at the end, so stopping early skips them: 12 entries with 1 footer read rows
		// 0 to 10.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			texts.add(rowText(list, i, textId));
		}
		return texts;
	}

	/** The list's footer (its "more" row). */
	public static View footer(ListView list) {
		assertFalse(list.getFooterViewsCount() == 0);
		return row(list, list.getCount() - 1);
	}

	/** Taps the row at position of the screen's list listId; returns the screen. */
	public static Activity tap(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// performItemClick calls the list's item click listener with a newly built row as the
		// clicked view.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		return a;
	}
}
