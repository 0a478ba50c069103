/*
 * Checks the local tables through the helper DatabaseFactory hands out, after CreateTable has run
 * twice as on a repeat launch, so every test starts from tables that already exist. Browsing
 * history is capped at 21 rows, newest first, and a repeat view moves its row to the front. Brands
 * are replaced by server id, attentions are keyed by product and user, and version updates report
 * whether a row matched. Lookups that find nothing return null rather than an empty list, and the
 * asserts depend on that.
 */
package pr.android.taojia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.model.TaojiaAttentionClass;
import pr.android.taojia.model.TaojiaBrandClass;
import pr.android.taojia.model.TaojiaHistoryClass;
import pr.android.taojia.model.TaojiaVersionClass;

/**
 * The local tables through TjDbHelper, reached as the app reaches it (DatabaseFactory, tables
 * made by CreateTable as at start-up).
 */
@RunWith(RobolectricTestRunner.class)
public class TjDbHelperTest {
	private Context mContext;
	private TjDbHelper mDb;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mDb = DatabaseFactory.getInstance();
		// The second call must not throw on tables that already exist, or every launch after the
		// first would fail.
		mDb.CreateTable(mContext);
		// start-up runs it on every launch
		mDb.CreateTable(mContext);
	}

	private void view(int pid) throws InterruptedException {
		mDb.updateHistory(mContext, new TaojiaHistoryClass(pid, "p" + pid, "￥1-￥2", null));
		// views a few milliseconds apart, so each one has its own time stamp
		Thread.sleep(3);
	}

	private static int pid(Map<String, Object> row) {
		// Going through toString() reads the pid whether the map holds it as a String or as a
		// number.
		return Integer.parseInt(row.get("pid").toString());
	}

	@Test
	public void historyKeepsItsCapNewestFirst() throws Exception {
		assertNull(mDb.getAllHistory(mContext));
		for (int pid = 1; pid <= 25; pid++) {
			view(pid);
		}
		List<Map<String, Object>> all = mDb.getAllHistory(mContext);
		// Twenty-five views leave 21 rows. Pids 1 to 4, the oldest, are dropped, so index 20 holds
		// 25 - 20 = 5.
		assertEquals(21, all.size());
		assertEquals(25, pid(all.get(0)));
		assertEquals(5, pid(all.get(20)));
		assertEquals("p25", all.get(0).get("pname"));

		// viewing a product again moves it to the front without a second row
		view(7);
		all = mDb.getAllHistory(mContext);
		// Pid 7 was still among the kept rows 5 to 25, so the count stays 21 and only the order
		// changes.
		assertEquals(21, all.size());
		assertEquals(7, pid(all.get(0)));
		assertEquals(25, pid(all.get(1)));
		List<Map<String, Object>> two = mDb.getHistoryByLimit(mContext);
		assertEquals(2, two.size());
		assertEquals(7, pid(two.get(0)));

		mDb.deleteHistoryByPId(mContext, 7);
		assertNull(mDb.getHistory(mContext, 7));
		mDb.clearHistory(mContext);
		assertNull(mDb.getAllHistory(mContext));
	}

	@Test
	public void brandsAreUpsertedByServerId() {
		// Local id 0 with server id 7 inserts a row. The next call carries server id 7 again and
		// replaces that row's name instead of adding one, and server id 8 adds the second row.
		mDb.updateBrand(mContext, new TaojiaBrandClass(0, "苹果", "pg", "apple", "", "pingguo"), 7);
		mDb.updateBrand(mContext, new TaojiaBrandClass(7, "Apple", "ap", "", "", "apple"), 7);
		mDb.updateBrand(mContext, new TaojiaBrandClass(0, "诺基亚", "nk", "", "", "nuojiya"), 8);

		List<Map<String, Object>> brands = mDb.getAllBrands(mContext);
		assertEquals(2, brands.size());
		List<Map<String, Object>> seven = mDb.getBrandByID(mContext, 7);
		assertEquals(1, seven.size());
		assertEquals("Apple", seven.get(0).get("name"));
		// server_id reads back as the String "8", not as a number.
		assertEquals("8", mDb.getBrandByID(mContext, 8).get(0).get("server_id"));
		assertNull(mDb.getBrandByID(mContext, 9));

		List<Map<String, Object>> complete = mDb.getAutoCompleteList(mContext);
		assertEquals(2, complete.size());

		mDb.deleteBrandRecords(mContext);
		assertNull(mDb.getAllBrands(mContext));
		assertNull(mDb.getAutoCompleteList(mContext));
	}

	@Test
	public void attentionsAreUpsertedByProductAndUser() {
		// The arguments used here are user id, product id, then the server's attention id, so
		// users 42 and 44 both follow product 835.
		mDb.updateAttention(mContext, new TaojiaAttentionClass(42, 835, 9, "摩托罗拉", "equality", "￥1999-￥2599", "2012-05-01"));
		mDb.updateAttention(mContext, new TaojiaAttentionClass(44, 835, 12, "摩托罗拉", "equality", "￥1999-￥2599", "2012-05-01"));
		// This has the same user and product as the first call, so that row is rewritten with the
		// new change type and price range instead of adding a third row for 42.
		mDb.updateAttention(mContext, new TaojiaAttentionClass(42, 835, 9, "摩托罗拉", "fall", "￥1899-￥2599", "2012-05-02"));
		mDb.updateAttention(mContext, new TaojiaAttentionClass(42, 7477, 10, "苹果", "rise", "￥4299-￥4999", "2012-05-01"));
		// another user's attention is kept apart
		mDb.updateAttention(mContext, new TaojiaAttentionClass(43, 1, 11, "x", "equality", "", ""));

		List<Map<String, Object>> mine = mDb.getAttention(mContext, 42);
		assertEquals(2, mine.size());
		List<Map<String, Object>> one = mDb.getAttention(mContext, 835, 42);
		assertEquals(1, one.size());
		assertEquals("fall", one.get(0).get("change_type"));
		assertEquals("￥1899-￥2599", one.get(0).get("price_range"));
		assertEquals(9, mDb.getServerAttentionId(mContext, 835, 42));
		// A product and user pair with no row gives 0, not null.
		assertEquals(0, mDb.getServerAttentionId(mContext, 835, 43));
		// the other follower of 835 keeps its own row
		assertEquals(12, mDb.getServerAttentionId(mContext, 835, 44));
		assertEquals("equality", mDb.getAttention(mContext, 835, 44).get(0).get("change_type"));

		// unfollow removes by the server's id
		mDb.deleteAttention(mContext, 9);
		assertNull(mDb.getAttention(mContext, 835, 42));
		assertEquals(1, mDb.getAttention(mContext, 42).size());

		// a new login's list replaces all that is stored
		mDb.deleteAllAttention(mContext);
		assertNull(mDb.getAttention(mContext, 42));
		assertNull(mDb.getAttention(mContext, 43));
	}

	@Test
	public void updateVersionReportsAMissingNameAsFalse() {
		// Updating a name that has no row returns false and does not insert one.
		assertFalse(mDb.updateVersion(mContext, new TaojiaVersionClass("brands", 2)));
		assertNull(mDb.getVersion(mContext, "brands"));

		assertTrue(mDb.createVersion(mContext, new TaojiaVersionClass("brands", 2)) > 0);
		assertTrue(mDb.updateVersion(mContext, new TaojiaVersionClass("brands", 3)));
		List<Map<String, Object>> rows = mDb.getVersion(mContext, "brands");
		assertEquals(1, rows.size());
		// The update rewrote the single row instead of adding one, and the number reads back as
		// the String "3".
		assertEquals("3", rows.get(0).get("version_number"));

		// a quote in the name stays inside the literal
		mDb.createVersion(mContext, new TaojiaVersionClass("it's", 1));
		assertTrue(mDb.updateVersion(mContext, new TaojiaVersionClass("it's", 4)));
		assertEquals("4", mDb.getVersion(mContext, "it's").get(0).get("version_number"));
		// A null name matches no row, so the update returns false.
		assertFalse(mDb.updateVersion(mContext, new TaojiaVersionClass(null, 5)));
	}
}
