/*
 * Drives the product search flow end to end under Robolectric: each test opens the search screen
 * through Jobs, acts on its views as a user would, and checks toasts, started activities and list
 * rows. Jobs supplies the shared steps, such as opening screens, clicking, typing, going back,
 * waiting with until and running a block offline. The private helpers at the bottom read row texts
 * out of list views and take the product id from a compare screen's intent. Lists, toasts and
 * started activities fill in asynchronously, so checks that follow a click wait through Jobs.until
 * or awaitRows before comparing. The expected names, ids and counts are what the server answers
 * for each keyword, so changing that data means changing these lists.
 */
package pr.android.taojia.jobs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.app.MyApplication;
import pr.android.taojia.ui.CompareActivity;
import pr.android.taojia.ui.HistoryActivity;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.ui.SearchResultActivity;
import pr.android.taojia.ui.SearchResultNullActivity;
import pr.android.taojia.util.TjSharePreferences;
import pr.android.taojia.view.OnWheelScrollListener;
import pr.android.taojia.view.WheelView;

/** Search, suggestions, voice, results, filters, nothing found, gift finder and exit. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * The first page for the phone keyword in the default hot order. It is reused wherever a test
	 * returns to that order or drops every filter, so the first search, the hot sort and the
	 * unfiltered list must all agree with it.
	 */
	private static final List<String> PHONES_HOT = asList("苹果 iPhone 4S(16GB)", "三星 Galaxy S II(I9100)",
			"苹果 iPhone 4(8GB)", "三星 Galaxy Note(N7000)", "HTC Sensation(G14)");

	@Before
	public void setUp() {
		Jobs.fresh();
	}

	@After
	public void tearDown() {
		// Clears the exit flag that the back-to-exit test raises, so a later test does not start
		// with it set.
		new MyApplication().setExit(false);
		Jobs.fresh();
	}

	@Test
	public void keywordOpensListProductOrNothingFoundAndHistoryReopensProducts() {
		SearchActivity s = Jobs.searchScreen();
		// No speech recognizer is registered in this test, so the voice button stays hidden; the
		// suggestion test registers one and expects the button visible.
		assertEquals(View.GONE, s.findViewById(R.id.main_yuyin).getVisibility());
		// The first history entry is there before any search, so it comes from what Jobs prepares,
		// not from this test.
		assertEquals("摩托罗拉 WE811(Droid X)", Jobs.text(s, R.id.historytext1));
		// Tapping a history entry opens the compare screen directly; pid checks the activity type
		// and reads its pid extra.
		Activity droid = Jobs.next(Jobs.click(s, R.id.historytext1));
		assertEquals(835, pid(droid));
		// The product header appears only after loading, so the test waits for the view before
		// reading its text.
		assertTrue(Jobs.until(() -> droid.findViewById(R.id.product_name) != null));
		assertEquals("摩托罗拉 WE811(Droid X)", Jobs.text(droid, R.id.product_name));

		// A keyword matching many products lands on the result list, one matching a single product
		// lands on its compare screen, and one matching nothing lands on the nothing-found screen,
		// which carries the keyword as search_name.
		SearchResultActivity list = Jobs.search(s, "手机");
		assertEquals(PHONES_HOT, names(list));
		assertEquals(1006, pid(Jobs.search(s, "Lumia")));
		assertEquals("找不到的东西", Jobs.search(s, "找不到的东西").getIntent().getStringExtra("search_name"));
		Activity canon = Jobs.search(s, "EOS 600D");
		assertEquals(1010, pid(canon));

		// back on the search screen (bar button): the two products viewed last, newest first
		SearchActivity again = (SearchActivity) Jobs.next(Jobs.click(canon, R.id.mainpage_btn));
		assertEquals("佳能 EOS 600D(18-55mm)", Jobs.text(again, R.id.historytext1));
		assertEquals("诺基亚 Lumia 800", Jobs.text(again, R.id.historytext2));
		// The second history entry reopens its own product, id 1006.
		assertEquals(1006, pid(Jobs.next(Jobs.click(again, R.id.historytext2))));
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndReportsAnUnreachableServer() {
		SearchActivity s = Jobs.searchScreen();
		// Both the go button and the keyboard's search action check for an empty keyword, and
		// neither one starts an activity.
		Jobs.click(s, R.id.main_go);
		assertEquals("搜索内容不能为空", Jobs.toast());
		EditText edit = (EditText) s.findViewById(R.id.main_edit);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空", Jobs.toast());
		assertNull(shadowOf(s).getNextStartedActivity());

		// Inside Jobs.offline the request gets no answer, so the error toast only comes after it
		// fails, hence the wait, and no screen opens.
		Jobs.offline(() -> {
			edit.setText("手机");
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertTrue(Jobs.until(() -> "无法连接到服务器或请求超时".equals(Jobs.toast())));
			assertNull(shadowOf(s).getNextStartedActivity());
		});
		// The field is not retyped here, so this shows the failed request left the text in place
		// and that searching works again once the block ends.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Jobs.next(s) instanceof SearchResultActivity);
	}

	@Test
	public void typedTextIsSuggestedAndAPickedSuggestionOrASpokenPhraseIsSearched() {
		// Registers a fake activity for the speech-recognition intent, so the package manager
		// reports a recognizer and the search screen shows its voice button.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "test.speech";
		recognizer.activityInfo.name = "test.speech.Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		SearchActivity s = Jobs.searchScreen();
		EditText edit = (EditText) s.findViewById(R.id.main_edit);

		// Setting the text brings up the suggestion popup; the lower-case text matches names that
		// have capitals, so the match ignores case.
		edit.setText("galaxy");
		PopupWindow popup = Jobs.popup();
		assertEquals(asList("三星 Galaxy S II(I9100)", "三星 Galaxy Note(N7000)"), suggestions(popup));
		s.onBackPressed(); // closes the suggestions, doesn't ask to exit
		assertFalse(popup.isShowing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The text is typed again to reopen the popup; row 1 is the second suggestion, and tapping
		// it both fills the field and opens that product's compare screen.
		edit.setText("galaxy");
		ListView picks = (ListView) Jobs.popup().getContentView();
		Jobs.row(picks, 1).findViewById(R.id.suggestion_item_tv).performClick();
		assertEquals(1004, pid(Jobs.next(s)));
		assertEquals("三星 Galaxy Note(N7000)", edit.getText().toString());

		View voice = s.findViewById(R.id.main_yuyin);
		// Visible now, because a recognizer was registered at the start of this test.
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(s).getNextStartedActivity().getAction());
		IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
		// Two candidates are returned and only the first lands in the field.
		shadowOf(s).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(asList("lumia 800", "luna"))));
		assertEquals("lumia 800", edit.getText().toString());
		// The suggestion request runs asynchronously, and this wait lets it finish before the
		// check below.
		Jobs.until(() -> suggestions(Jobs.popup()).equals(asList("诺基亚 Lumia 800")));
		assertEquals(asList("诺基亚 Lumia 800"), suggestions(Jobs.popup()));
		// A null keyword leaves the spoken text in the field as the search, which matches one
		// product and opens its compare screen.
		assertEquals(1006, pid(Jobs.search(s, null)));
	}

	@Test
	public void resultsSortByHotAndPriceLoadTheNextPageAndOpenARow() {
		SearchResultActivity r = Jobs.search(Jobs.searchScreen(), "手机");
		ListView list = (ListView) r.findViewById(R.id.listpage_list);
		// Clicking the price button twice gives two different orders, and the hot button goes back
		// to PHONES_HOT; each order is awaited because the list reloads.
		Jobs.click(r, R.id.search_by_price);
		awaitRows(r, asList("三星 E1200", "诺基亚 C5-00", "HTC Sensation(G14)", "索尼 Xperia arc S(LT18i)", "诺基亚 Lumia 800"));
		Jobs.click(r, R.id.search_by_price);
		awaitRows(r, asList("三星 Galaxy Note(N7000)", "苹果 iPhone 4S(16GB)", "苹果 iPhone 4(16GB)",
				"摩托罗拉 WE811(Droid X)", "三星 Galaxy S II(I9100)"));
		Jobs.click(r, R.id.search_by_hot);
		awaitRows(r, PHONES_HOT);

		// the footer appends page 2 (a touch lays the list out while it is on its way), then page 3 of 3 and goes
		assertEquals(1, list.getFooterViewsCount());
		Jobs.layout(list);
		Jobs.tapAndJoin(Jobs.footer(list));
		list.onTouchModeChanged(true);
		// Page 2 takes the list to 10 rows, so a page holds five, and page 3 adds the single
		// remaining 11th row.
		assertTrue(Jobs.until(() -> names(r).size() == 10));
		Jobs.footer(list).performClick();
		assertTrue(Jobs.until(() -> names(r).size() == 11));
		// Indexes 8 to 10 cover the end of page 2 and all of page 3.
		assertEquals(asList("三星 E1200", "苹果 iPhone 4(16GB)", "摩托罗拉 WE811(Droid X)"), names(r).subList(8, 11));
		// Once the last page is in, the footer is removed, so no further page can be asked for.
		assertEquals(0, list.getFooterViewsCount());

		// Position 8 is the first of the three rows checked above, and it opens product 1009.
		list.performItemClick(null, 8, 8);
		assertEquals(1009, pid(Jobs.next(r)));
	}

	@Test
	public void filtersNarrowResultsByCategoryBrandAndPrice() {
		SearchResultActivity r = Jobs.search(Jobs.searchScreen(), "手机");
		// The filter screen has four rows, read back by filters: row 0 is show-all, followed by
		// category, brand and price.
		Activity f = Jobs.next(Jobs.click(r, R.id.filter_btn));
		pick(f, 1, R.id.category_select_listview, R.id.category_txt, "智能手机");
		pick(f, 2, R.id.brand_page_listview, R.id.brand_list_txt, "三星");
		// Row 3 opens the price range screen.
		Activity p = Jobs.next(Jobs.tap(f, R.id.filter_details_listview, 3));
		Jobs.type(p, R.id.lowprice_edt, "3000");
		Jobs.type(p, R.id.highprice_edt, "2000");
		Jobs.click(p, R.id.ok_btn);
		// A low price above the high price is refused with a toast, and the screen stays open.
		assertTrue(Jobs.until(() -> "价格区间输入有误".equals(Jobs.toast())));
		assertFalse(p.isFinishing());
		// Only the high end is retyped, so the low value of 3000 stays.
		Jobs.type(p, R.id.highprice_edt, "4500");
		Jobs.click(p, R.id.ok_btn);
		Jobs.back(f, p);
		// After going back, the price row shows the two bounds joined by a dash.
		assertEquals(asList("", "智能手机", "三星", "3000 - 4500"), filters(f));
		Jobs.click(f, R.id.finish_btn);
		// Finishing the filter screen reloads the result list under all three filters, which
		// leaves one row.
		Jobs.back(r, f);
		awaitRows(r, asList("三星 Galaxy Note(N7000)"));

		// all prices: the other filters stay
		f = Jobs.next(Jobs.click(r, R.id.filter_btn));
		p = Jobs.next(Jobs.tap(f, R.id.filter_details_listview, 3));
		// The all-prices button resets only the price row, so the category and brand filters still
		// apply and two rows match.
		Jobs.click(p, R.id.all_price_btn);
		Jobs.back(f, p);
		assertEquals(asList("", "智能手机", "三星", "全部"), filters(f));
		Jobs.click(f, R.id.finish_btn);
		Jobs.back(r, f);
		awaitRows(r, asList("三星 Galaxy S II(I9100)", "三星 Galaxy Note(N7000)"));

		// "show all" drops every filter at once
		f = Jobs.next(Jobs.click(r, R.id.filter_btn));
		// Tapping row 0 returns straight to the result list without finish_btn, and the list is
		// back to the unfiltered first page.
		Jobs.tap(f, R.id.filter_details_listview, 0);
		Jobs.back(r, f);
		awaitRows(r, PHONES_HOT);
	}

	@Test
	public void nothingFoundSendsAValidEmailWithTheSearchRecord() {
		Activity n = Jobs.search(Jobs.searchScreen(), "找不到的东西");
		assertTrue(n instanceof SearchResultNullActivity);
		Jobs.click(n, R.id.send_email_btn);
		// An empty field shows the hint string resource.
		assertEquals(n.getString(R.string.mail_hint), Jobs.toast());
		Jobs.type(n, R.id.email_et, "me@example");
		Jobs.click(n, R.id.send_email_btn);
		// An address with no dot after the @ is refused as malformed, while the dotted one below
		// passes.
		assertEquals("邮箱格式错误", Jobs.toast());
		Jobs.type(n, R.id.email_et, "me@example.com");
		Jobs.click(n, R.id.send_email_btn);
		// the server answers only for the record the search created
		assertTrue(Jobs.until(() -> "发送成功".equals(Jobs.toast())));
		// A successful send finishes the screen.
		assertTrue(n.isFinishing());
	}

	@Test
	public void giftFinderAsksForAProductOfTheWheelsCategoryAndPrice() {
		Activity p = Jobs.next(Jobs.click(Jobs.searchScreen(), R.id.main_present_btn));
		View get = p.findViewById(R.id.btn_get_precent);
		// The get button starts out unclickable; the test waits until it turns clickable before
		// drawing the wheels, and waits again after each request.
		assertTrue(Jobs.until(get::isClickable));
		WheelView category = (WheelView) p.findViewById(R.id.category_name_wheel);
		WheelView price = (WheelView) p.findViewById(R.id.price_range_wheel);
		assertTrue(drawn(category).containsAll(asList("手机", "数码相机", "笔记本", "电视")));
		// Seven price texts are drawn with the current one in the middle, so the current price is
		// at index 3, 0-499.
		assertEquals(asList("3500-3999", "4000-4999", "不限", "0-499", "500-999", "1000-1499", "1500-1999"), drawn(price));
		List<String> spun = new ArrayList<String>();
		// Records every scroll start on the category wheel, which shows whether a request spun it.
		category.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				spun.add("category");
			}

			public void onScrollingFinished(WheelView wheel) {
			}
		});

		// locked: the wheels stay as set; the only phone under 500 opens
		((CheckBox) p.findViewById(R.id.isLocked_CheckBox)).performClick();
		// With the lock on, the request uses the current wheel values and opens the one matching
		// product.
		get.performClick();
		assertEquals(1009, pid(Jobs.next(p)));
		assertTrue(Jobs.until(get::isClickable));
		// Item 2 becomes current, and drawn shows it at the middle index 3.
		category.setCurrentItem(2); // 笔记本, 0-499
		assertEquals("笔记本", drawn(category).get(3));
		get.performClick();
		assertTrue(Jobs.until(() -> "暂无产品".equals(Jobs.toast())));
		// No scroll started while the lock was on, across both requests.
		assertTrue(spun.isEmpty());

		// unlocked: the wheels spin, then whatever they stop at is asked for
		assertTrue(Jobs.until(get::isClickable));
		((CheckBox) p.findViewById(R.id.isLocked_CheckBox)).performClick();
		// The toast count is taken before the request, so a new toast can be told apart from the
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		get.performClick();
		// With the lock off, the click starts the category wheel scrolling at once.
		assertEquals(asList("category"), spun);
		// Lets the spin run before waiting for its outcome.
		Jobs.pass(5000);
		// Where the wheels stop is not fixed, so either a compare screen or the none-found toast
		// is accepted, and the check below tests whichever one came.
		assertTrue(Jobs.until(() -> shadowOf(p).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts));
		Intent opened = shadowOf(p).getNextStartedActivity();
		assertEquals(opened != null ? CompareActivity.class.getName() : "暂无产品",
				opened != null ? opened.getComponent().getClassName() : Jobs.toast());
	}

	@Test
	public void backOnSearchAsksToExitThenClosesEveryScreenAndLogsOutWithoutAutoLogin() {
		SearchActivity s = Jobs.searchScreen();
		// A second screen is built, then paused and stopped, so it sits behind the search screen;
		// restarting it later shows whether the exit reached it.
		ActivityController<HistoryActivity> other = Robolectric.buildActivity(HistoryActivity.class).setup();
		other.pause().stop();
		// Auto login is saved as no before the exit, so the exit also logs out: afterwards both
		// the session id and the stored user id are 0.
		Jobs.saveDemo("no");

		s.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出应用程序？", shadowOf(ask).getTitle().toString());
		// The negative button only dismisses the dialog, and the screen and the session stay.
		Jobs.dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Jobs.until(() -> !ask.isShowing()));
		assertFalse(s.isFinishing());
		assertEquals(1, AppSession.userId);

		s.onBackPressed();
		Jobs.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Jobs.until(s::isFinishing));
		assertEquals(0, AppSession.userId);
		assertEquals(0, TjSharePreferences.getSysUserId(s));
		// Coming back after the exit, the stopped screen finishes itself.
		other.restart().start();
		assertTrue(other.get().isFinishing());
	}

	// ---- helpers ----

	/** Opens a filter row's picker, taps the row named name there and hands the choice back. */
	private static void pick(Activity filter, int row, int listId, int textId, String name) {
		Activity picker = Jobs.next(Jobs.tap(filter, R.id.filter_details_listview, row));
		// The row is found by its visible text, so the choice goes by name even if the picker's
		// order changes.
		Jobs.tap(picker, listId, Jobs.rows(Jobs.list(picker, listId), textId).indexOf(name));
		Jobs.back(filter, picker);
	}

	private static List<String> filters(Activity f) {
		// The selected value of each filter row, in row order; row 0 reads as empty.
		return Jobs.rows((ListView) f.findViewById(R.id.filter_details_listview), R.id.filter_detail_selected);
	}

	private static List<String> names(Activity r) {
		// The product names of the result rows, in list order.
		return Jobs.rows((ListView) r.findViewById(R.id.listpage_list), R.id.production_name);
	}

	private static void awaitRows(Activity r, List<String> expected) {
		// The result of the wait is ignored and the assert repeats the comparison, so a timeout
		// fails with both lists in its message.
		Jobs.until(() -> names(r).equals(expected));
		assertEquals(expected, names(r));
	}

	private static List<String> suggestions(PopupWindow popup) {
		// The row texts of the suggestion popup, top to bottom.
		return Jobs.rows((ListView) popup.getContentView(), R.id.suggestion_item_tv);
	}

	/** The texts a wheel draws, top to bottom (the current one in the middle). */
	private static List<String> drawn(WheelView wheel) {
		List<String> texts = new ArrayList<String>();
		// The wheel is measured at a width of 300 with unbounded height, so it takes its own
		// preferred height, and it is laid out at that size before drawing.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		// A Canvas subclass records every drawText call instead of painting, which captures the
		// item texts in the order the wheel draws them.
		wheel.draw(new Canvas(Bitmap.createBitmap(300, wheel.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}

	private static int pid(Activity a) {
		// Fails with the actual class name when the screen is not a compare screen; a missing pid
		// extra reads as 0.
		assertTrue(a.getClass().getSimpleName(), a instanceof CompareActivity);
		return a.getIntent().getIntExtra("pid", 0);
	}
}
