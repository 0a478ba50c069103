/*
 * Drives two screens under Robolectric with synthetic touch events. One test swipes the three-page
 * help gallery past its last page and checks three things: search starts, the activity finishes,
 * and the next launch skips the tour. The other test drags the price wheel, then checks the item
 * it reaches and the order of its events.
 */
package pr.android.taojia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.view.MyGallery;
import pr.android.taojia.view.OnWheelChangedListener;
import pr.android.taojia.view.OnWheelScrollListener;
import pr.android.taojia.view.WheelView;
import taojia.server.StubServer;

/**
 * The first-run help tour and the present wheels, each through its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTourAndPresentWheelsTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void helpTourLeavesForSearchAfterTheLastPage() {
		FirstLoadHelpInfoActivity activity = Robolectric.buildActivity(FirstLoadHelpInfoActivity.class).setup().get();
		MyGallery gallery = (MyGallery) activity.findViewById(R.id.gallery_first_load_help_info);
		assertEquals(3, gallery.getCount());
		// Index 2 is the last of the three pages. The layout call after it gives the gallery child
		// views, checked next, before any swipe is sent.
		gallery.setSelection(2);
		Jobs.layout(activity.getWindow().getDecorView());
		assertTrue(gallery.getChildCount() > 0);

		// At the last page the first swipe must leave the activity running; only the second one
		// starts search and finishes it.
		flingLeft(activity);
		assertFalse(activity.isFinishing());
		flingLeft(activity);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// the tour is stored as seen: the next launch goes straight to search
		assertTrue(Jobs.next(Jobs.launch()) instanceof SearchActivity);
	}

	@Test
	public void turningThePriceWheelChangesItsItemAndTellsTheListeners() {
		Activity activity = Robolectric.buildActivity(PresentActivity.class).setup().get();
		// Waits until the view with id btn_get_precent turns clickable, then runs the main
		// looper's queued tasks so the wheel is read from a settled screen.
		assertTrue(Jobs.until(() -> activity.findViewById(R.id.btn_get_precent).isClickable()));
		shadowOf(Looper.getMainLooper()).idle();
		WheelView wheel = (WheelView) activity.findViewById(R.id.price_range_wheel);
		assertEquals(0, wheel.getCurrentItem());
		// One shared list keeps the order across both listeners, so start must come before the
		// change and end after it.
		final List<String> events = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView w) {
				events.add("start");
			}

			@Override
			public void onScrollingFinished(WheelView w) {
				events.add("end");
			}
		});

		// drag down by 1.3 items: the cyclic wheel wraps from the first price range to the last
		drag(wheel, WheelView.TEXT_SIZE * 2 * 13 / 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// 1.3 items down settles one item back, and from item 0 the cyclic wheel wraps to 9, so it
		// holds ten items.
		assertEquals(9, wheel.getCurrentItem());
		assertEquals("[start, 0>9, end]", events.toString());

		// then up by 2.4 items, past the end back round to the second
		drag(wheel, -WheelView.TEXT_SIZE * 2 * 24 / 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// From 9, 2.4 items up settles two items on: 9 + 2 = 11, which wraps to 1 among ten items.
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("end", events.get(events.size() - 1));
	}

	/** A slow drag (no fling) by dy pixels, ending at rest. */
	private static void drag(View view, int dy) {
		// Every event shares down time t. Four moves 300 ms apart cover dy in equal quarters (dy
		// 100 gives y 225, 250, 275, 300), and the up comes at 2 s, too slow for a fling.
		long t = SystemClock.uptimeMillis();
		float y = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** A quick right-to-left swipe across the screen. */
	private static void flingLeft(Activity activity) {
		long t = SystemClock.uptimeMillis();
		// Each move steps 80 px left 10 ms after the last, and the up comes at 35 ms at x 50. That
		// makes a fast leftward swipe, sent through the activity to its window.
		float[] xs = { 300, 220, 140, 60 };
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
		for (int i = 1; i < xs.length; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 35, MotionEvent.ACTION_UP, 50, 200, 0));
	}
}
