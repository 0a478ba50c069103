/*
 * Walks the category tree from the search screen's second bar button through three levels of
 * category lists to one product type's products, then sorts, pages, filters and opens a compare
 * page. It also checks the toasts shown for no network, an unreachable server and a filter that
 * matches nothing. Each level is reached by tapping a row with Jobs.tap and taking the screen it
 * started with Jobs.next. Later screens are expected to show the path chosen so far. Every test
 * starts from the fresh state given by Jobs.fresh.
 */
package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.ui.CategoryFirstActivity;
import pr.android.taojia.ui.CategoryFourthActivity;
import pr.android.taojia.ui.CategorySecondActivity;
import pr.android.taojia.ui.CategoryThirdActivity;
import pr.android.taojia.ui.CompareActivity;

/** The category tree and a product type's products, from the bar's second button. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

	/**
	 * The single toast text shown both for no network and for an unreachable server.
	 */
	private static final String NO_SERVER = "无法连接到服务器或请求超时";

	@Before
	public void fresh() {
		Jobs.fresh();
	}

	@Test
	public void theTreeLeadsFromSectorsToATypesProducts() {
		Activity search = Jobs.searchScreen();
		search.findViewById(R.id.hot_btn).performClick();
		Activity first = Jobs.next(search);
		assertTrue(first instanceof CategoryFirstActivity);
		ListView list = Jobs.list(first, R.id.category_listview);
		// The first level lists three sectors.
		assertEquals(Arrays.asList("手机数码", "电脑办公", "家用电器"), Jobs.rows(list, R.id.category_txt));

		Activity second = Jobs.next(Jobs.tap(first, R.id.category_listview, 0));
		assertTrue(second instanceof CategorySecondActivity);
		// Each deeper screen shows the chosen path, joined with a slash from the third level on.
		assertEquals("手机数码", Jobs.text(second, R.id.path));
		list = Jobs.list(second, R.id.category_listview);
		assertEquals(Arrays.asList("手机", "数码相机"), Jobs.rows(list, R.id.category_txt));

		Activity third = Jobs.next(Jobs.tap(second, R.id.category_listview, 0));
		assertTrue(third instanceof CategoryThirdActivity);
		assertEquals("手机数码/手机", Jobs.text(third, R.id.path));
		list = Jobs.list(third, R.id.category_listview);
		assertEquals(Arrays.asList("智能手机", "功能手机"), Jobs.rows(list, R.id.category_txt));

		// Row 1 is the second phone type, whose products are listed on the fourth screen.
		Activity fourth = Jobs.next(Jobs.tap(third, R.id.category_listview, 1));
		assertTrue(fourth instanceof CategoryFourthActivity);
		list = Jobs.list(fourth, R.id.listpage_list);
		assertEquals(Arrays.asList("诺基亚C5-00", "三星E1200"), Jobs.rows(list, R.id.production_name));
	}

	@Test
	public void aTypesProductsSortPageFilterAndOpenTheComparePage() {
		// smartphones reaches the fourth screen by taking row 0 at every level.
		Activity fourth = smartphones();
		ListView list = Jobs.list(fourth, R.id.listpage_list);
		// most followed first, five a page, "more" below
		assertEquals(Arrays.asList("苹果iPhone 4S(16GB)", "三星Galaxy S II(I9100)", "苹果iPhone 4(8GB)",
				"三星Galaxy Note(N7000)", "HTCSensation(G14)"), Jobs.rows(list, R.id.production_name));
		assertEquals("￥3850-￥4099", Jobs.rowText(list, 0, R.id.price));
		assertEquals("3", Jobs.rowText(list, 0, R.id.text2));

		// a touch lays the list out while the next page is on its way
		Jobs.layout(list);
		Jobs.tapAndJoin(Jobs.footer(list));
		list.onTouchModeChanged(true);
		// The second page brings the last four products, making 9 in all; a page shorter than five
		// removes the footer.
		assertTrue("the last page drops the footer", Jobs.until(() -> list.getFooterViewsCount() == 0));
		assertEquals(9, Jobs.rows(list, R.id.production_name).size());
		assertEquals("诺基亚Lumia 800", Jobs.rowText(list, 6, R.id.production_name));
		assertEquals("阳光电器城", Jobs.rowText(list, 6, R.id.text2));

		// The first price tap sorts cheapest first and reloads from page one, so the footer is
		// back.
		fourth.findViewById(R.id.search_by_price).performClick();
		Jobs.settle();
		List<String> up = Jobs.rows(list, R.id.production_name);
		assertEquals(Arrays.asList("HTCSensation(G14)", "索尼Xperia arc S(LT18i)", "诺基亚Lumia 800",
				"苹果iPhone 4(8GB)", "三星Galaxy S II(I9100)"), up);
		assertEquals(1, list.getFooterViewsCount());
		// A second tap reverses the order, putting the dearest product first.
		fourth.findViewById(R.id.search_by_price).performClick();
		Jobs.settle();
		assertEquals("三星Galaxy Note(N7000)", Jobs.rowText(list, 0, R.id.production_name));
		// The hot sort restores the original most-followed order.
		fourth.findViewById(R.id.search_by_hot).performClick();
		Jobs.settle();
		assertEquals("苹果iPhone 4S(16GB)", Jobs.rowText(list, 0, R.id.production_name));

		// filter: brand 三星, price 3000 - 5000
		fourth.findViewById(R.id.filter_btn).performClick();
		Activity filter = Jobs.next(fourth);
		Jobs.list(filter, R.id.filter_details_listview);
		// Row 2 of the filter details opens the brand list; row 3 below opens the price range.
		Activity brands = Jobs.next(Jobs.tap(filter, R.id.filter_details_listview, 2));
		ListView brandList = Jobs.list(brands, R.id.brand_page_listview);
		assertEquals(Arrays.asList("全部", "苹果", "三星", "HTC", "诺基亚", "索尼", "摩托罗拉"), Jobs.rows(brandList, R.id.brand_list_txt));
		// Row 2 of the brand list is the third brand, right after the all entry.
		Jobs.tap(brands, R.id.brand_page_listview, 2);
		Jobs.back(filter, brands);
		Activity prices = Jobs.next(Jobs.tap(filter, R.id.filter_details_listview, 3));
		Jobs.type(prices, R.id.lowprice_edt, "3000");
		Jobs.type(prices, R.id.highprice_edt, "5000");
		prices.findViewById(R.id.ok_btn).performClick();
		Jobs.back(filter, prices);
		filter.findViewById(R.id.finish_btn).performClick();
		// Finishing the filter returns its choices to the product list, which reloads.
		Jobs.back(fourth, filter);
		Jobs.settle();
		// Only one product matches that brand and the 3000 to 5000 range.
		assertEquals(Arrays.asList("三星Galaxy Note(N7000)"), Jobs.rows(list, R.id.production_name));
		assertEquals("￥4299-￥4450", Jobs.rowText(list, 0, R.id.price));

		Activity compare = Jobs.next(Jobs.tap(fourth, R.id.listpage_list, 0));
		assertTrue(compare instanceof CompareActivity);
		// The compare page is started with that product's pid.
		assertEquals(1004, compare.getIntent().getIntExtra("pid", 0));
	}

	@Test
	public void noNetworkNoServerAndNoProductsShowTheirToasts() {
		// Screens are opened directly here instead of through the search screen.
		CategoryFirstActivity first = Jobs.open(CategoryFirstActivity.class, new Intent());
		Jobs.list(first, R.id.category_listview);
		// Pid 101 with its name selects the smartphone type without walking the tree.
		Intent smartphones = new Intent().putExtra("pid", 101).putExtra("name", "智能手机");
		CategoryFourthActivity fourth = Jobs.open(CategoryFourthActivity.class, smartphones);
		ListView products = Jobs.list(fourth, R.id.listpage_list);

		// no network: a tapped sector or product opens nothing
		Jobs.noNetwork(first);
		Jobs.tap(first, R.id.category_listview, 0);
		assertEquals(NO_SERVER, Jobs.toast());
		Jobs.noNetwork(fourth);
		Jobs.tap(fourth, R.id.listpage_list, 0);
		assertEquals(NO_SERVER, Jobs.toast());
		assertNull(shadowOf(fourth).getNextStartedActivity());

		// server unreachable: the sectors aren't shown; a failed "more" closes the list
		Jobs.offline(() -> {
			ShadowToast.reset();
			Jobs.open(CategoryFirstActivity.class, new Intent());
			// When the server is unreachable, the loading dialog must also be closed.
			assertTrue(Jobs.until(() -> NO_SERVER.equals(Jobs.toast()) && !ShadowDialog.getLatestDialog().isShowing()));
			// A failed next-page load finishes the whole product screen.
			Jobs.footer(products).performClick();
			assertTrue(Jobs.until(fourth::isFinishing));
			assertEquals(NO_SERVER, Jobs.toast());
		});

		// a filter that leaves no product: 暂无产品, and the list closes
		CategoryFourthActivity other = Jobs.open(CategoryFourthActivity.class, smartphones);
		Jobs.list(other, R.id.listpage_list);
		other.findViewById(R.id.filter_btn).performClick();
		Intent asked = shadowOf(other).getNextStartedActivity();
		// The filter result is fed back directly: a 10000 to 20000 price range with brand and type
		// ids of 0 leaves no product.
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
		// Three taps on row 0: the first sector, then its first category, then its first type.
		for (int row : new int[] { 0, 0, 0 }) {
			Jobs.list(screen, R.id.category_listview);
			screen = Jobs.next(Jobs.tap(screen, R.id.category_listview, row));
		}
		return screen;
	}
}
