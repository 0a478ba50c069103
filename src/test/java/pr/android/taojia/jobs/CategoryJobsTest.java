package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.ui.CategoryFirstActivity;
import pr.android.taojia.ui.CategoryFourthActivity;
import pr.android.taojia.ui.CategorySecondActivity;
import pr.android.taojia.ui.CategoryThirdActivity;
import pr.android.taojia.ui.CompareActivity;
import taojia.server.StubServer;

/** J10 (category tree) and J11 (a product type's products), from the bar's second button. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

	private static final String NO_SERVER = "无法连接到服务器或请求超时";

	@Before
	public void server() {
		Jobs.server();
		StubServer.reset();
	}

	@Test
	public void theTreeLeadsFromSectorsToATypesProducts() {
		Activity search = Jobs.searchScreen();
		search.findViewById(R.id.hot_btn).performClick();
		Activity first = Jobs.next(search);
		assertTrue(first instanceof CategoryFirstActivity);
		ListView list = loaded(first, R.id.category_listview);
		assertEquals(Arrays.asList("手机数码", "电脑办公", "家用电器"), texts(list, R.id.category_txt));

		tap(list, 0);
		Activity second = Jobs.next(first);
		assertTrue(second instanceof CategorySecondActivity);
		assertEquals("手机数码", text(second, R.id.path));
		list = loaded(second, R.id.category_listview);
		assertEquals(Arrays.asList("手机", "数码相机"), texts(list, R.id.category_txt));

		tap(list, 0);
		Activity third = Jobs.next(second);
		assertTrue(third instanceof CategoryThirdActivity);
		assertEquals("手机数码/手机", text(third, R.id.path));
		list = loaded(third, R.id.category_listview);
		assertEquals(Arrays.asList("智能手机", "功能手机"), texts(list, R.id.category_txt));

		tap(list, 1);
		Activity fourth = Jobs.next(third);
		assertTrue(fourth instanceof CategoryFourthActivity);
		list = loaded(fourth, R.id.listpage_list);
		assertEquals(Arrays.asList("诺基亚C5-00", "三星E1200"), texts(list, R.id.production_name));
	}

	@Test
	public void aTypesProductsSortPageFilterAndOpenTheComparePage() {
		Activity fourth = smartphones();
		ListView list = loaded(fourth, R.id.listpage_list);
		// most followed first, five a page, "more" below
		assertEquals(Arrays.asList("苹果iPhone 4S(16GB)", "三星Galaxy S II(I9100)", "苹果iPhone 4(8GB)",
				"三星Galaxy Note(N7000)", "HTCSensation(G14)"), texts(list, R.id.production_name));
		assertEquals("￥3850-￥4099", rowText(list, 0, R.id.price));
		assertEquals("3", rowText(list, 0, R.id.text2));

		footer(list).performClick();
		assertTrue("the last page drops the footer", Jobs.until(() -> list.getFooterViewsCount() == 0));
		assertEquals(7, texts(list, R.id.production_name).size());
		assertEquals("诺基亚Lumia 800", rowText(list, 6, R.id.production_name));
		assertEquals("阳光电器城", rowText(list, 6, R.id.text2));

		fourth.findViewById(R.id.search_by_price).performClick();
		settle();
		List<String> up = texts(list, R.id.production_name);
		assertEquals(Arrays.asList("HTCSensation(G14)", "索尼Xperia arc S(LT18i)", "诺基亚Lumia 800",
				"苹果iPhone 4(8GB)", "三星Galaxy S II(I9100)"), up);
		assertEquals(1, list.getFooterViewsCount());
		fourth.findViewById(R.id.search_by_price).performClick();
		settle();
		assertEquals("三星Galaxy Note(N7000)", rowText(list, 0, R.id.production_name));
		fourth.findViewById(R.id.search_by_hot).performClick();
		settle();
		assertEquals("苹果iPhone 4S(16GB)", rowText(list, 0, R.id.production_name));

		// filter: brand 三星, price 3000 - 5000
		fourth.findViewById(R.id.filter_btn).performClick();
		Activity filter = Jobs.next(fourth);
		ListView rows = loaded(filter, R.id.filter_details_listview);
		tap(rows, 2);
		Activity brands = Jobs.next(filter);
		ListView brandList = loaded(brands, R.id.brand_page_listview);
		assertEquals(Arrays.asList("全部", "苹果", "三星", "HTC", "诺基亚", "索尼"), texts(brandList, R.id.brand_list_txt));
		tap(brandList, 2);
		handBack(brands, filter);
		tap(rows, 3);
		Activity prices = Jobs.next(filter);
		((TextView) prices.findViewById(R.id.lowprice_edt)).setText("3000");
		((TextView) prices.findViewById(R.id.highprice_edt)).setText("5000");
		prices.findViewById(R.id.ok_btn).performClick();
		handBack(prices, filter);
		filter.findViewById(R.id.finish_btn).performClick();
		handBack(filter, fourth);
		settle();
		assertEquals(Arrays.asList("三星Galaxy Note(N7000)"), texts(list, R.id.production_name));
		assertEquals("￥4299-￥4450", rowText(list, 0, R.id.price));

		tap(list, 0);
		Activity compare = Jobs.next(fourth);
		assertTrue(compare instanceof CompareActivity);
		assertEquals(1004, compare.getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void noNetworkNoServerAndNoProductsShowTheCodesMessages() {
		CategoryFirstActivity first = Jobs.open(CategoryFirstActivity.class, new Intent());
		ListView list = loaded(first, R.id.category_listview);
		Intent smartphones = new Intent().putExtra("pid", 101).putExtra("name", "智能手机");
		CategoryFourthActivity fourth = Jobs.open(CategoryFourthActivity.class, smartphones);
		ListView products = loaded(fourth, R.id.listpage_list);

		// no network: a tapped sector or product opens nothing
		noNetwork(first);
		tap(list, 0);
		assertEquals(NO_SERVER, Jobs.toast());
		noNetwork(fourth);
		tap(products, 0);
		assertEquals(NO_SERVER, Jobs.toast());
		assertNull(shadowOf(fourth).getNextStartedActivity());

		// server unreachable: the sectors aren't shown; a failed "more" closes the list
		StubServer.stop();
		ShadowToast.reset();
		try {
			Jobs.open(CategoryFirstActivity.class, new Intent());
			assertTrue(Jobs.until(() -> NO_SERVER.equals(Jobs.toast()) && !ShadowDialog.getLatestDialog().isShowing()));
			footer(products).performClick();
			assertTrue(Jobs.until(fourth::isFinishing));
			assertEquals(NO_SERVER, Jobs.toast());
		} finally {
			StubServer.start();
		}

		// a filter that leaves no product: 暂无产品, and the list closes
		CategoryFourthActivity other = Jobs.open(CategoryFourthActivity.class, smartphones);
		loaded(other, R.id.listpage_list);
		other.findViewById(R.id.filter_btn).performClick();
		Intent asked = shadowOf(other).getNextStartedActivity();
		shadowOf(other).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("low_price", "10000")
				.putExtra("high_price", "20000").putExtra("brand_id", "0").putExtra("p_type_id", "0"));
		assertTrue(Jobs.until(other::isFinishing));
		assertEquals("暂无产品", Jobs.toast());
	}

	/** Search screen, the bar's second button, then 手机数码 / 手机 / 智能手机. */
	private static Activity smartphones() {
		Activity search = Jobs.searchScreen();
		search.findViewById(R.id.hot_btn).performClick();
		Activity screen = Jobs.next(search);
		for (int row : new int[] { 0, 0, 0 }) {
			tap(loaded(screen, R.id.category_listview), row);
			screen = Jobs.next(screen);
		}
		return screen;
	}

	private static void noNetwork(Activity activity) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Hands the result child set back to the screen that started it. */
	private static void handBack(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Waits until the screen's progress dialog is gone (its reply is shown). */
	private static void settle() {
		assertTrue(Jobs.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		}));
	}

	private static ListView loaded(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		assertTrue("no list on " + activity.getClass().getSimpleName() + "; toast: " + Jobs.toast(),
				Jobs.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount()));
		settle();
		return list;
	}

	private static void tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}

	private static View footer(ListView list) {
		assertFalse(list.getFooterViewsCount() == 0);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** The texts the rows show in textId, as the list draws them. */
	private static List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
			if (t != null) {
				texts.add(t.getText().toString());
			}
		}
		return texts;
	}

	private static String rowText(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
