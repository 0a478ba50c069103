/*
 * Runs the app without a device: main hands the single Robolectric test to JUnitCore and exits
 * with its outcome. The test follows at most three screens, starting from the launcher intent.
 * Each activity is built and set up, then time is advanced in 100 ms ticks while any requested
 * services are created and started. This repeats until the screen starts another activity or five
 * seconds pass. The screen's visible texts and any new toast are then printed, and the started
 * intent becomes the next screen.
 */
package pr.android.taojia;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import taojia.server.StubServer;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start command: Robolectric stands in for Android. Starts the
 * stand-in server, launches the manifest's launcher activity, lets the app's timers and worker
 * threads run, starts the services and screens the app asks for, and prints each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exit status is 0 only when the test passed, so a calling script can check it; failure
		// traces are printed first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// StubServer is started before any activity is built, so work the launcher screen begins
		// on creation already finds it running.
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int toasts = 0;
		// At most three screens, so screens that keep starting one another still end the run.
		for (int screen = 0; intent != null && screen < 3; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			Intent next = null;
			// 50 ticks of 100 ms give each screen up to five seconds. Thread.sleep lets real
			// worker threads progress, and idleFor fires timers posted to the main looper.
			for (int tick = 0; tick < 50 && next == null; tick++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				startServices(shadowOf(app));
				next = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			// The toast count carries across screens, so each toast is printed once, after the
			// screen it first appeared on; only the latest text is shown if several arrived.
			if (toasts < shadowOf(app).getShownToasts().size()) {
				toasts = shadowOf(app).getShownToasts().size();
				System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
			}
			intent = next;
		}
	}

	private static void startServices(ShadowApplication app) throws Exception {
		// Drains the queue of started-service intents; each service is built, created and given
		// one start command with start id 1.
		for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
		}
	}

	private static void print(View v) {
		// A hidden view skips its whole subtree, so texts inside a gone layout are not printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
