/*
 * Checks the product screens: the compare page with its mall offers, the detail page, parameters,
 * paged reviews, related products, the hot list, and the toasts shown when there is nothing to
 * show or no server. Native graphics mode makes real bitmaps available, so pictures are compared
 * pixel by pixel with files under /pic on the test classpath, and star ratings are counted from
 * pixels. Most tests reach a screen through a search and taps; others open a screen directly with
 * intentFor, which carries only a pid and a name. Pictures and data load asynchronously, so checks
 * poll with Jobs.until.
 */
package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.ui.CommentActivity;
import pr.android.taojia.ui.CompareActivity;
import pr.android.taojia.ui.DetailActivity;
import pr.android.taojia.ui.HotActivity;
import pr.android.taojia.ui.ParamActivity;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.ui.SimilarActivity;
import pr.android.taojia.view.TjListHeaderView;

/** Compare, detail, parameters, reviews, related and hot products, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductJobsTest {
	private static final String IPHONE_4S = "苹果 iPhone 4S(16GB)";
	private static final String GALAXY = "三星 Galaxy S II(I9100)";
	/**
	 * Toast text shown whenever a request fails.
	 */
	private static final String FAILED = "无法连接到服务器或请求超时";

	@Test
	public void compareShowsEachMallsOfferOpensItAndRemembersTheProduct() {
		CompareActivity compare = Jobs.search(Jobs.searchScreen(), GALAXY);
		assertEquals(GALAXY, Jobs.text(compare, R.id.product_name));
		assertEquals("4.3英寸屏，1.2GHz双核处理器，机身仅8.49毫米。", Jobs.text(compare, R.id.intro_text));
		assertEquals("共1条评论", Jobs.text(compare, R.id.total_count_txt));
		ImageView picture = (ImageView) compare.findViewById(R.id.picture);
		// The picture loads asynchronously; the test polls until its bitmap equals p1003.png, the
		// file for this product, pid 1003.
		assertTrue(Jobs.until(() -> isPicture(picture, "p1003.png")));

		ListView offers = Jobs.list(compare, R.id.detail_listview);
		// Layout creates the row views that assertOffer reads with getChildAt.
		Jobs.layout(offers);
		// One header row plus three offers.
		assertEquals(1 + 3, offers.getCount());
		// cheapest first: a personal shop without free mail or invoice, then the malls
		assertOffer(offers, 1, GALAXY, "小王数码店", "￥2990", "2026-12-15 更新", 3.5f, false, false, R.drawable.seller_personal);
		assertOffer(offers, 2, GALAXY, "数码商城", "￥3099", "2026-12-11 更新", 4.5f, true, true, R.drawable.seller_mall);
		assertOffer(offers, 3, GALAXY, "优品商城", "￥3199", "2026-12-14 更新", 4f, false, true, R.drawable.seller_mall);

		// Tapping an offer starts a VIEW intent whose data is the url in that row's map.
		offers.performItemClick(offers.getChildAt(2), 2, 2);
		Intent browser = shadowOf(compare).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(((Map<?, ?>) offers.getItemAtPosition(2)).get("url"), browser.getDataString());

		// back on the search screen the product is the newest history link; it opens by pid alone
		SearchActivity home = Jobs.open(SearchActivity.class, new Intent());
		assertEquals(GALAXY, Jobs.text(home, R.id.historytext1));
		assertEquals(View.GONE, home.findViewById(R.id.historytext2).getVisibility());
		home.findViewById(R.id.historytext1).performClick();
		CompareActivity again = (CompareActivity) Jobs.next(home);
		// A compare page opened by pid alone loads its product asynchronously, so the test waits
		// for the name view.
		assertTrue(Jobs.until(() -> again.findViewById(R.id.product_name) != null));
		assertEquals(GALAXY, Jobs.text(again, R.id.product_name));
		assertEquals("共1条评论", Jobs.text(again, R.id.total_count_txt));
		assertEquals(1 + 3, Jobs.list(again, R.id.detail_listview).getCount());
		List<Map<String, Object>> history = DatabaseFactory.getInstance().getAllHistory(again);
		// Viewing the same product twice still leaves a single history entry.
		assertEquals(1, history.size());
		assertEquals("1003", history.get(0).get("pid").toString());
		// The stored range runs from the cheapest to the dearest offer: 2990 to 3199.
		assertEquals("￥2990-￥3199", history.get(0).get("price_range"));
	}

	@Test
	public void detailShowsTheOfferPicturesNameIntroAndReviewCount() {
		DetailActivity detail = detail();
		assertEquals(IPHONE_4S, Jobs.text(detail, R.id.detail_intro_name));
		assertEquals("3.5英寸视网膜屏，双核A5处理器，800万像素摄像头。", Jobs.text(detail, R.id.detail_intro_content));
		// 41 reviews, the same number the review pages reach below.
		assertEquals("产品评论（41）", Jobs.text(detail, R.id.detail_comment_txt));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_gallery_container).getVisibility());
		// three offers show the product's two pictures in turn: two distinct pictures
		Gallery gallery = (Gallery) detail.findViewById(R.id.detail_gallery);
		// Three offers alternate between two pictures, so the gallery holds two distinct ones.
		assertEquals(2, gallery.getAdapter().getCount());
		assertTrue(Jobs.until(() -> shows(gallery, "p1001.png") && shows(gallery, "p1001b.png")));
	}

	@Test
	public void parametersListBrandAndModelThenEachParameter() {
		DetailActivity detail = detail();
		detail.findViewById(R.id.detail_param_btn).performClick();
		Activity param = Jobs.next(detail);
		assertEquals(IPHONE_4S, Jobs.text(param, R.id.param_poduct_name));
		ListView rows = Jobs.list(param, R.id.param_listview);
		// Brand and model come first, then each parameter in turn.
		String[][] expected = { { "品牌", "苹果" }, { "型号", "iPhone 4S(16GB)" }, { "屏幕尺寸", "3.5英寸" },
				{ "摄像头", "800万像素" }, { "机身内存", "16GB" } };
		assertEquals(expected.length, rows.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], Jobs.rowText(rows, i, R.id.param_name_txt));
			assertEquals(expected[i][1], Jobs.rowText(rows, i, R.id.param_value_txt));
		}
	}

	@Test
	public void reviewsShowTwentyAtATimeUntilTheLastPage() {
		DetailActivity detail = detail();
		detail.findViewById(R.id.detail_comment_btn).performClick();
		Activity comments = Jobs.next(detail);
		assertEquals(IPHONE_4S, Jobs.text(comments, R.id.comment_poduct_name));
		ListView rows = Jobs.list(comments, R.id.comment_listview);
		// The first page shows 20 reviews plus the footer.
		assertEquals(20 + 1, rows.getCount());
		assertEquals("张三", Jobs.rowText(rows, 0, R.id.reviewer_txt));
		assertEquals("数码商城", Jobs.rowText(rows, 0, R.id.mall_txt));
		assertEquals("很流畅", Jobs.rowText(rows, 0, R.id.comment_title_txt));
		assertEquals("用了一个月，系统流畅，拍照清楚。", Jobs.rowText(rows, 0, R.id.comment_content_txt));

		// The footer is the parent of the more view.
		View footer = (View) comments.findViewById(R.id.more_id).getParent();
		// Old toasts are cleared so the null check below proves the second page showed none.
		ShadowToast.reset();
		Jobs.layout(rows);
		footer.performClick();
		rows.onTouchModeChanged(true); // a touch lays the list out: it was told of the new rows
		// Worked count: 20 + 20 reviews plus the footer make 41.
		assertEquals(40 + 1, rows.getCount());
		assertNull(Jobs.toast());
		footer.performClick();
		Jobs.layout(rows);
		// The third tap brings the last review (20 + 20 + 1 = 41), shows the last-page toast and
		// removes the footer, leaving 41 rows.
		assertEquals("已经是最后一页", Jobs.toast());
		assertEquals(41, rows.getCount());
		assertEquals(0, rows.getFooterViewsCount());
	}

	@Test
	public void relatedProductsShowTheSelectedOneAndGoToItsComparePage() {
		DetailActivity detail = detail();
		detail.findViewById(R.id.detail_similar_btn).performClick();
		SimilarActivity similar = (SimilarActivity) Jobs.next(detail);
		assertEquals(IPHONE_4S + " 相关热销产品", Jobs.text(similar, R.id.similar_title));
		Gallery gallery = (Gallery) similar.findViewById(R.id.similar_gallery);
		assertTrue(Jobs.until(() -> gallery.getAdapter() != null));
		// the other smartphones, most followed first
		assertEquals(6, gallery.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) similar.findViewById(R.id.layout_container_of_pic);
		assertEquals(6, dots.getChildCount());
		assertSelected(similar, 0, "三星Galaxy S II(I9100)", "￥2990 - 3199", "3", "4.3英寸屏，1.2GHz双核处理器，机身仅8.49毫米。");
		assertTrue(Jobs.until(() -> isPicture(galleryImage(gallery, 0), "p1003.png")));

		// After the selection changes, a layout and a 400 ms pause let the screen update its text
		// and dots.
		gallery.setSelection(1);
		Jobs.layout(similar.getWindow().getDecorView());
		Jobs.pass(400);
		assertTrue(Jobs.until(() -> Jobs.text(similar, R.id.similar_intro_name).equals("苹果iPhone 4(8GB)")));
		assertSelected(similar, 1, "苹果iPhone 4(8GB)", "￥2899 - 2950", "2", "3.5英寸视网膜屏，500万像素摄像头。");

		// The go button opens the compare page of the product now selected.
		similar.findViewById(R.id.go_related_btn).performClick();
		CompareActivity compare = (CompareActivity) Jobs.next(similar);
		assertTrue(Jobs.until(() -> compare.findViewById(R.id.product_name) != null));
		assertEquals("苹果 iPhone 4(8GB)", Jobs.text(compare, R.id.product_name));
	}

	@Test
	public void hotListRanksTheServersHotProductsAndOpensTheirComparePage() {
		// Jobs.launch runs first; the hot screen is then opened directly.
		Jobs.launch();
		HotActivity hot = Jobs.open(HotActivity.class, new Intent(RuntimeEnvironment.getApplication(), HotActivity.class));
		ListView rows = Jobs.list(hot, R.id.toppage_list);
		Jobs.layout(rows);
		assertEquals(10, rows.getCount());
		assertEquals(IPHONE_4S, Jobs.rowText(rows, 0, R.id.production_name));
		assertEquals("￥3850-￥4099", Jobs.rowText(rows, 0, R.id.price));
		assertEquals(GALAXY, Jobs.rowText(rows, 1, R.id.production_name));
		// Row 2 shows del_history while row 3 hides it, so the change falls between those rows.
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.del_history).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.del_history).getVisibility());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		CompareActivity compare = (CompareActivity) Jobs.next(hot);
		assertTrue(Jobs.until(() -> compare.findViewById(R.id.product_name) != null));
		assertEquals(GALAXY, Jobs.text(compare, R.id.product_name));
	}

	@Test
	public void productPagesTellWhenThereIsNothingOrNoServer() {
		Jobs.launch();
		// a product without reviews: the detail page says so and opens nothing
		CompareActivity compare = Jobs.open(CompareActivity.class, intentFor(CompareActivity.class, 1002));
		assertTrue(Jobs.until(() -> compare.findViewById(R.id.product_name) != null));
		header(compare).performClick();
		DetailActivity detail = (DetailActivity) Jobs.next(compare);
		detail.findViewById(R.id.detail_comment_btn).performClick();
		assertEquals("无评论", Jobs.toast());
		// The review tap only toasts and starts no screen.
		assertNull(shadowOf(detail).getNextStartedActivity());
		// no related products: told, and the screen closes
		SimilarActivity similar = Jobs.open(SimilarActivity.class, intentFor(SimilarActivity.class, 9999));
		assertTrue(Jobs.until(similar::isFinishing));
		assertEquals("暂无相关热销产品", Jobs.toast());

		Jobs.offline(() -> {
			Class<?>[] screens = { CompareActivity.class, ParamActivity.class, CommentActivity.class,
					SimilarActivity.class, HotActivity.class };
			for (Class<?> screen : screens) {
				// Clearing toasts keeps an earlier failure toast from passing the check for the
				// next screen, whose name becomes the failure message.
				ShadowToast.reset();
				Jobs.open(screen.asSubclass(Activity.class), intentFor(screen, 1001));
				assertTrue(screen.getSimpleName(), Jobs.until(() -> FAILED.equals(Jobs.toast())));
			}
		});
	}

	/** The detail page of IPHONE_4S, reached by tapping the compare page's header. */
	private static DetailActivity detail() {
		CompareActivity compare = Jobs.search(Jobs.searchScreen(), IPHONE_4S);
		header(compare).performClick();
		return (DetailActivity) Jobs.next(compare);
	}

	private static View header(CompareActivity compare) {
		View v = compare.findViewById(R.id.product_name);
		// Climbs the parents of the name view until it reaches the tappable TjListHeaderView.
		while (!(v instanceof TjListHeaderView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static Intent intentFor(Class<?> screen, int pid) {
		// Every directly opened screen gets the same pid and name extras.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("pid", pid).putExtra("name", "x");
	}

	private static void assertOffer(ListView offers, int position, String title, String mall, String price, String date,
			float grade, boolean freeMail, boolean invoice, int sellerIcon) {
		// getChildAt counts from the first visible row, so the list position is shifted by it.
		View row = offers.getChildAt(position - offers.getFirstVisiblePosition());
		assertEquals(title, Jobs.text(row, R.id.detailitem_text1));
		assertEquals(mall, Jobs.text(row, R.id.detailitem_text3));
		assertEquals(price, Jobs.text(row, R.id.detailitem_text2));
		assertEquals(date, Jobs.text(row, R.id.price_date));
		assertEquals(freeMail ? R.drawable.mail : R.drawable.mail_no, resId(row, R.id.mail));
		assertEquals(invoice ? R.drawable.invoice : R.drawable.invoice_no, resId(row, R.id.invoice));
		assertEquals(sellerIcon, resId(row, R.id.seller_category_img));
		// Allows 0.01 for the pixel count, for example 3.5 stars.
		assertEquals(grade, stars(row), 0.01f);
	}

	/** The stars shown: how many star widths of the rating are drawn in the full star's colour. */
	private static float stars(View row) {
		Bitmap rating = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.stars)).getDrawable()).getBitmap();
		Bitmap full = BitmapFactory.decodeResource(row.getResources(), R.drawable.star_full);
		int w = full.getWidth();
		int filled = 0;
		// Samples the middle pixel row and compares each column with the full star at x modulo its
		// width; with a 20-pixel star, 70 matching columns give 70 / 20 = 3.5.
		for (int x = 0; x < rating.getWidth(); x++) {
			filled += rating.getPixel(x, full.getHeight() / 2) == full.getPixel(x % w, full.getHeight() / 2) ? 1 : 0;
		}
		return filled / (float) w;
	}

	private static int resId(View row, int imageId) {
		// Robolectric records which resource id the drawable was loaded from.
		return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
	}

	private static void assertSelected(SimilarActivity similar, int position, String name, String prices, String sellers,
			String intro) {
		assertEquals(name, Jobs.text(similar, R.id.similar_intro_name));
		assertEquals(prices, Jobs.text(similar, R.id.similar_price_range_txt));
		assertEquals(sellers, Jobs.text(similar, R.id.similar_count_txt));
		assertEquals(intro, Jobs.text(similar, R.id.similar_intro_content));
		LinearLayout dots = (LinearLayout) similar.findViewById(R.id.layout_container_of_pic);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Only the selected position's dot is red; all others are grey.
			assertEquals(i == position ? R.drawable.dot_red : R.drawable.dot_grey, Jobs.background(dots.getChildAt(i)));
		}
	}

	/** The image a gallery shows at a position. */
	private static ImageView galleryImage(Gallery gallery, int position) {
		// Builds a fresh row view through the adapter, with no view to reuse.
		return (ImageView) gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.product_iv);
	}

	private static boolean shows(Gallery gallery, String file) {
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (isPicture(galleryImage(gallery, i), file)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the image view shows the server's picture file (not the placeholder). */
	private static boolean isPicture(ImageView view, String file) {
		// A drawable that is not a bitmap counts as no picture yet.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		Bitmap expected = BitmapFactory.decodeStream(ProductJobsTest.class.getResourceAsStream("/pic/" + file));
		// sameAs compares size, configuration and every pixel.
		return shown.sameAs(expected);
	}
}
