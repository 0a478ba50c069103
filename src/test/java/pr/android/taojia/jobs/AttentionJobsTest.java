/*
 * Drives the follow, price-reminder, follow-list and browsing-history screens end to end under
 * Robolectric, using the Jobs helpers to open screens, tap, wait and read views. Each test starts
 * and ends as a logged-out guest with fresh data. A test reaches a compare page by searching,
 * presses the follow button in its first offer row, and logs in through the screen that tap opens,
 * whose result returns to the compare page. Results are checked both on screen (button
 * backgrounds, toasts, list counts) and in DatabaseFactory rows owned by the demo user. Requests
 * finish asynchronously, so most checks poll with Jobs.until instead of reading at once.
 */
package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.ui.CompareActivity;
import pr.android.taojia.ui.HistoryActivity;
import pr.android.taojia.ui.LoginActivity;
import pr.android.taojia.ui.MyAttentionActivity;
import pr.android.taojia.ui.SearchActivity;

/** Follow from the compare header with a price reminder, unfollow, my and hot follows, history. */
@RunWith(RobolectricTestRunner.class)
public class AttentionJobsTest {
	/**
	 * User id that the login leaves in AppSession.userId; every DatabaseFactory lookup below uses
	 * it as the owner of the follows.
	 */
	private static final int DEMO = 1;

	/**
	 * Resetting both before and after each test keeps a login, follows or history from one test
	 * out of the next.
	 */
	@Before
	@After
	public void loggedOutGuest() {
		Jobs.fresh();
	}

	@Test
	public void guestLogsInFromTheHeaderFollowsSetsAReminderAndUnfollows() {
		CompareActivity compare = Jobs.search(Jobs.searchScreen(), "iPhone 4S");
		View follow = followButton(compare);
		// The follow button's background is its state: add style means not followed, cancel style
		// means followed.
		assertEquals(R.drawable.add_attention_style, Jobs.background(follow));
		logInFrom(compare, follow);
		assertEquals(DEMO, AppSession.userId);
		// Logging in alone does not follow: the button is still in add style until it is tapped
		// again.
		assertEquals(R.drawable.add_attention_style, Jobs.background(follow));

		follow.performClick();
		// reminderDialog waits until the reminder dialog is showing, so the follow request has
		// finished by the next check.
		Dialog remind = reminderDialog();
		assertEquals(R.drawable.cancel_attention_style, Jobs.background(follow));
		// 1001 is the searched iPhone's pid; a positive server attention id means the follow is
		// stored locally for this user.
		assertTrue(DatabaseFactory.getInstance().getServerAttentionId(compare, 1001, DEMO) > 0);
		assertEquals("苹果 iPhone 4S(16GB)", DatabaseFactory.getInstance().getAttention(compare, DEMO).get(0).get("pname"));
		remind.findViewById(R.id.enter_btn).performClick();
		// An empty price is refused with a toast and the dialog stays.
		assertEquals("需要提醒的价格不能为空！", Jobs.toast());
		((EditText) remind.findViewById(R.id.edit_price)).setText("99999999999");
		remind.findViewById(R.id.enter_btn).performClick();
		// An eleven-digit price is refused as invalid and the dialog stays open, so the user can
		// correct it.
		assertEquals("请输入正确的价格！", Jobs.toast());
		assertTrue(remind.isShowing());
		((EditText) remind.findViewById(R.id.edit_price)).setText("3500");
		remind.findViewById(R.id.enter_btn).performClick();
		// A valid price closes the dialog only after its request returns, then the toast names the
		// price.
		assertTrue(Jobs.until(() -> !remind.isShowing()));
		assertEquals("设置成功，价格降到3500元时提醒您", Jobs.toast());

		// the same header button now unfollows
		follow.performClick();
		// The unfollow reply arrives asynchronously, so the test polls for its toast.
		assertTrue(Jobs.until(() -> "取消关注成功".equals(Jobs.toast())));
		assertEquals(R.drawable.add_attention_style, Jobs.background(follow));
		// Zero means no local follow row is left for pid 1001 and this user.
		assertEquals(0, DatabaseFactory.getInstance().getServerAttentionId(compare, 1001, DEMO));
	}

	@Test
	public void uncheckedReminderJustClosesAndThe31stFollowIsRefused() {
		SearchActivity search = Jobs.searchScreen();
		// followed earlier (another phone): 29 products besides the two iPhones
		for (int pid = 1003; pid <= 1031; pid++) {
			HttpFactory.getInstance().addAttentionReq(search, DEMO, pid);
		}
		CompareActivity compare = Jobs.search(search, "iPhone 4S");
		View follow = followButton(compare);
		logInFrom(compare, follow);
		// After the login the local list holds exactly those 29.
		assertEquals(29, DatabaseFactory.getInstance().getAttention(compare, DEMO).size());

		follow.performClick();
		Dialog remind = reminderDialog();
		// Unticking the check box turns the confirm button into a plain close with no reminder
		// request.
		remind.findViewById(R.id.isadd_check).performClick();
		int toasts = ShadowToast.shownToastCount();
		remind.findViewById(R.id.enter_btn).performClick();
		assertFalse(remind.isShowing());
		// Waiting 500 ms gives any late toast time to appear before the counts are compared.
		Jobs.pass(500);
		assertEquals(toasts, ShadowToast.shownToastCount());
		// 29 earlier follows plus the iPhone 4S make 30, the limit.
		assertEquals(30, DatabaseFactory.getInstance().getAttention(compare, DEMO).size());

		CompareActivity other = Jobs.search(search, "iPhone 4(8GB)");
		followButton(other).performClick();
		// The next follow (pid 1002) is refused with the limit toast: nothing is stored and the
		// button stays in add style.
		assertEquals("关注的产品超过上限", Jobs.toast());
		assertEquals(0, DatabaseFactory.getInstance().getServerAttentionId(other, 1002, DEMO));
		assertEquals(R.drawable.add_attention_style, Jobs.background(followButton(other)));
	}

	@Test
	public void hotFollowsForAGuestThenMyFollowsAfterLoginWithTrendIconsAndDelete() {
		SearchActivity search = Jobs.searchScreen();
		// The pid order matches the expected trend icons below: 1001 falling, 1002 equal, 1004
		// rising.
		for (int pid : new int[] { 1001, 1002, 1004 }) { // fall, equality, rise
			HttpFactory.getInstance().addAttentionReq(search, DEMO, pid);
		}
		// For a guest the follow screen opens on its hot tab.
		search.findViewById(R.id.my_attention_btn).performClick();
		MyAttentionActivity hot = (MyAttentionActivity) Jobs.next(search);
		ListView list = Jobs.list(hot, R.id.attentionpage_list);
		// hot follows: most followed first (57 others + the demo user), shown as the app counts: + 200 - position
		assertEquals(10, list.getAdapter().getCount());
		View top = Jobs.row(list, 0);
		assertEquals("苹果 iPhone 4S(16GB)", Jobs.text(top, R.id.production_name));
		// Worked count from the comment above: 57 + 1 + 200 - 0 for row 0 gives 258.
		assertEquals("258位用户正在关注", Jobs.text(top, R.id.date));
		assertEquals(R.drawable.price_equality, Jobs.background(top.findViewById(R.id.price_icon)));
		// Hot rows show no delete icon.
		assertNull(top.findViewById(R.id.del_attention).getBackground());

		// my follows: the first tab needs a login, which then reopens the screen with the user's products
		hot.findViewById(R.id.btn_my_attention).performClick();
		// A guest tapping the first tab gets a toast and the login screen; back on the hot screen
		// the login's result starts a new follow screen.
		assertEquals("还未登陆，请先登陆", Jobs.toast());
		Activity login = Jobs.next(hot);
		Jobs.logIn(login);
		Jobs.back(hot, login);
		MyAttentionActivity mine = (MyAttentionActivity) Jobs.next(hot);
		ListView myList = (ListView) mine.findViewById(R.id.attentionpage_list);
		// The three follows made at the top of this test.
		assertEquals(3, myList.getAdapter().getCount());
		String[][] rows = { { "苹果 iPhone 4S(16GB)", "￥3850-￥4099" }, { "苹果 iPhone 4(8GB)", "￥2899-￥2950" },
				{ "三星 Galaxy Note(N7000)", "￥4299-￥4450" } };
		int[] icons = { R.drawable.price_fall, R.drawable.price_equality, R.drawable.price_rise };
		for (int i = 0; i < 3; i++) {
			View r = Jobs.row(myList, i);
			assertEquals(rows[i][0], Jobs.text(r, R.id.production_name));
			assertEquals(rows[i][1], Jobs.text(r, R.id.price));
			// The date column holds the update day followed by the update suffix.
			assertTrue(Jobs.text(r, R.id.date).matches("2026-12-\\d\\d 更新"));
			assertEquals(icons[i], Jobs.background(r.findViewById(R.id.price_icon)));
		}
		// Row 1 is the second follow, so the compare page is started for pid 1002.
		myList.performItemClick(Jobs.row(myList, 1), 1, 1);
		Intent compare = shadowOf(mine).getNextStartedActivity();
		assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
		assertEquals(1002, compare.getIntExtra("pid", 0));

		// back on the hot tab, its rows reuse my rows' views: their hidden delete spot does nothing
		Jobs.layout(myList);
		mine.findViewById(R.id.btn_hot_attention).performClick();
		// The hot data loads asynchronously; it is in place once the adapter holds 10 rows.
		assertTrue(Jobs.until(() -> myList.getAdapter().getCount() == 10));
		Jobs.layout(myList);
		View hotTop = myList.getChildAt(0);
		assertEquals("苹果 iPhone 4S(16GB)", Jobs.text(hotTop, R.id.production_name));
		// The reused row still has a delete spot, but on the hot tab it must remove nothing: after
		// the main looper is idled the count is still 10.
		hotTop.findViewById(R.id.del_attention).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, myList.getAdapter().getCount());
		mine.findViewById(R.id.btn_my_attention).performClick();

		// unfollow from the row's delete icon, down to the empty picture
		for (int left = 2; left >= 0; left--) {
			Jobs.row(myList, 0).findViewById(R.id.del_attention).performClick();
			// The lambda needs an effectively final copy of the loop counter.
			int n = left;
			assertTrue(Jobs.until(() -> myList.getAdapter().getCount() == n));
			assertEquals("取消关注成功", Jobs.toast());
		}
		// With no rows left, the list background becomes the empty picture.
		assertEquals(R.drawable.nullfocus, Jobs.background(myList));
		// getAttention returns null, not an empty list, once the user has no follows.
		assertEquals(null, DatabaseFactory.getInstance().getAttention(mine, DEMO));
	}

	@Test
	public void unreachableServerLeavesFollowsAsTheyAre() {
		SearchActivity search = Jobs.searchScreen();
		HttpFactory.getInstance().addAttentionReq(search, DEMO, 1001);
		CompareActivity compare = Jobs.search(search, "iPhone 4S");
		View follow = followButton(compare);
		logInFrom(compare, follow);
		// Pid 1001 was followed before the login, so the button starts in cancel style.
		assertEquals(R.drawable.cancel_attention_style, Jobs.background(follow));
		Jobs.offline(() -> {
			follow.performClick();
			assertTrue(Jobs.until(() -> "无法连接到服务器或请求超时".equals(Jobs.toast())));
			// A failed unfollow leaves the button and the local row as they were.
			assertEquals(R.drawable.cancel_attention_style, Jobs.background(follow));
			assertTrue(DatabaseFactory.getInstance().getServerAttentionId(compare, 1001, DEMO) > 0);
			compare.findViewById(R.id.my_attention_btn).performClick();
			MyAttentionActivity screen = (MyAttentionActivity) Jobs.next(compare);
			int toasts = ShadowToast.shownToastCount();
			screen.findViewById(R.id.btn_hot_attention).performClick();
			// The same failure text has already been shown once, so the test waits for a new toast
			// by count rather than by text.
			assertTrue(Jobs.until(() -> ShadowToast.shownToastCount() > toasts));
			assertEquals("无法连接到服务器或请求超时", Jobs.toast());
			// The failed hot-tab load leaves the list with the single follow it already showed.
			assertEquals(1, ((ListView) screen.findViewById(R.id.attentionpage_list)).getAdapter().getCount());
		});
	}

	@Test
	public void historyListsViewedProductsNewestFirstDeletesOneAndClears() {
		SearchActivity search = Jobs.searchScreen();
		Jobs.search(search, "iPhone 4S");
		// The later search is the newest history entry, so it appears in row 0.
		CompareActivity last = Jobs.search(search, "Galaxy S II");
		last.findViewById(R.id.history_btn).performClick();
		HistoryActivity history = (HistoryActivity) Jobs.next(last);
		ListView list = (ListView) history.findViewById(R.id.historypage_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("三星 Galaxy S II(I9100)", Jobs.rowText(list, 0, R.id.production_name));
		assertEquals("￥2990-￥3199", Jobs.rowText(list, 0, R.id.price));
		assertTrue(Jobs.rowText(list, 0, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d 访问"));
		assertEquals("苹果 iPhone 4S(16GB)", Jobs.rowText(list, 1, R.id.production_name));
		list.performItemClick(Jobs.row(list, 1), 1, 1);
		// Row 1 is the iPhone 4S, pid 1001.
		assertEquals(1001, shadowOf(history).getNextStartedActivity().getIntExtra("pid", 0));

		Jobs.row(list, 0).findViewById(R.id.del_history).performClick();
		assertTrue(Jobs.until(() -> "删除成功".equals(Jobs.toast())));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("苹果 iPhone 4S(16GB)", Jobs.rowText(list, 0, R.id.production_name));
		// The row delete also removes the stored history entry.
		assertEquals(1, DatabaseFactory.getInstance().getAllHistory(history).size());

		// a touch lays the list out while the clearing is on its way
		Jobs.layout(list);
		View clear = history.findViewById(R.id.clearallbtn);
		Jobs.tapAndJoin(clear);
		// Simulates the touch arriving while the clear request is still running.
		list.onTouchModeChanged(true);
		assertTrue(Jobs.until(() -> "清除成功".equals(Jobs.toast())));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(R.drawable.nullhistory, Jobs.background(history.findViewById(R.id.listlayout)));
		// getAllHistory returns null, not an empty list, when no history is left.
		assertNull(DatabaseFactory.getInstance().getAllHistory(history));
	}

	private static View followButton(CompareActivity compare) {
		ListView list = (ListView) compare.findViewById(R.id.detail_listview);
		// Row 0 of the offer list holds the follow button.
		return Jobs.row(list, 0).findViewById(R.id.add_attention);
	}

	/** A guest taps follow: logs in on the screen it opens, whose result goes back to the compare page. */
	private static void logInFrom(CompareActivity compare, View follow) {
		follow.performClick();
		Activity login = Jobs.next(compare);
		// The user is a guest, so the follow tap must open the login screen.
		assertTrue(login instanceof LoginActivity);
		Jobs.logIn(login);
		// Returning from login delivers its result to the compare page, which then shows the
		// user's follow state.
		Jobs.back(compare, login);
	}

	private static Dialog reminderDialog() {
		// A one-element array lets the polling lambda hand the dialog out; the failure message
		// includes the latest toast to show why no dialog came.
		Dialog[] d = new Dialog[1];
		assertTrue("no reminder dialog; toast " + Jobs.toast(), Jobs.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null
				&& d[0].isShowing() && d[0].findViewById(R.id.isadd_check) != null));
		return d[0];
	}
}
