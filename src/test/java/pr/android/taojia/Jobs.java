package pr.android.taojia;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import taojia.server.StubServer;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.util.TjSharePreferences;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

/** What the job tests share: the stand-in server, running the app's worker threads, following its screens. */
public final class Jobs {

	private Jobs() {
	}

	/** Starts the stand-in server (once per JVM). */
	public static void server() {
		StubServer.start();
	}

	/** Lets worker threads run and delivers what they post to the main looper, until cond holds (10 s at most). */
	public static boolean until(BooleanSupplier cond) {
		for (int i = 0; i < 200; i++) {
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

	/** Moves the app's clock on by ms (its delayed messages and timers), letting worker threads run meanwhile. */
	public static void pass(long ms) {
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
		server();
		Context app = RuntimeEnvironment.getApplication();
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
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the screen that from starts and opens it; fails when none comes. */
	public static Activity next(Activity from) {
		Intent[] next = new Intent[1];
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
}
