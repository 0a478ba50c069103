package pr.android.taojia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.android.taojia.Jobs;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.handler.TaojiaAttentionHandler;
import pr.android.taojia.handler.TaojiaListHandler;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.handler.TaojiaRegisterHandler;

/** The app's own requests, sent by TjHttpHelper to the stand-in server, come back parsed. */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final TjHttpHelper mHttp = new TjHttpHelper();

	@Before
	public void freshServer() {
		Jobs.fresh();
		// as at start-up: login replies fill the local attentions table
		DatabaseFactory.getInstance().CreateTable(mContext);
	}

	@Test
	public void searchGivesTwoPagesSortedByPrice() {
		TaojiaListHandler first = (TaojiaListHandler) mHttp.searchProductReq(mContext, "手机", "hot", "1", "infinite", 1, "0");
		assertEquals("LIST", first.returnStatus());
		assertEquals(Integer.valueOf(2), first.returnPageAll());
		assertEquals(Integer.valueOf(1), first.returnNowPage());
		assertEquals(5, first.returnList().size());

		TaojiaListHandler second = (TaojiaListHandler) mHttp.searchProductReqX(mContext, "手机", "price_up", "0", "infinite", 2, "0", "0");
		List<Map<String, Object>> rows = second.returnList();
		assertEquals(Integer.valueOf(2), second.returnNowPage());
		assertEquals(4, rows.size());
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(Integer.parseInt(rows.get(i - 1).get("lprice").toString())
					<= Integer.parseInt(rows.get(i).get("lprice").toString()));
		}
		assertNotNull(rows.get(0).get("mall_name"));
	}

	@Test
	public void searchNamingOneProductGivesItsOffers() throws Exception {
		TaojiaListHandler detail = (TaojiaListHandler) mHttp.searchProductReq(mContext, "iPhone 4S", "hot", "1", "infinite", 1, "0");
		assertEquals("DETAIL", detail.returnStatus());
		assertEquals("1001", detail.returnPId());
		assertEquals("苹果 iPhone 4S(16GB)", detail.returnName());
		assertEquals("￥3850-￥4099", detail.returnPriceRange());
		assertEquals(3, detail.returnList().size());
		Map<String, Object> cheapest = detail.returnList().get(0);
		assertEquals("￥3850", cheapest.get("price"));
		assertEquals("PERSONAL", cheapest.get("mall_type"));
		InputStream picture = mHttp.httpGetUrlPicture(detail.returnPic_url());
		assertEquals(0x89, picture.read());
		assertEquals('P', picture.read());
	}

	@Test
	public void searchFindingNothingLetsTheUserLeaveAnEmail() {
		TaojiaListHandler none = (TaojiaListHandler) mHttp.searchProductReq(mContext, "没有这种东西", "hot", "1", "infinite", 1, "0");
		assertEquals("NULL", none.returnStatus());
		assertFalse(none.returnSearchRecordId().equals(""));
		assertNotNull(mHttp.sendEmailReq(mContext, "a@b.cn", none.returnSearchRecordId()));
	}

	@Test
	public void registeredUserLogsInAndTheEmailIsTaken() {
		TaojiaRegisterHandler reg = (TaojiaRegisterHandler) mHttp.registerReq(mContext, "new@b.cn", "abc123", "小明");
		assertEquals("true", reg.returnFlag());
		TaojiaRegisterHandler again = (TaojiaRegisterHandler) mHttp.registerReq(mContext, "new@b.cn", "other", "小红");
		assertEquals("false", again.returnFlag());
		assertEquals("该邮箱已被注册", again.returnMessage());

		AppSession.userId = 0;
		TaojiaLoginBySNSHandler login = (TaojiaLoginBySNSHandler) mHttp.loginVerifyReq(mContext, "new@b.cn", "abc123", "yes");
		assertEquals("ok", login.getStatus());
		assertEquals(reg.returnStrId(), login.getId());
		assertEquals("小明", login.getNickname());
		assertEquals(Integer.parseInt(reg.returnStrId()), AppSession.userId);
	}

	@Test
	public void wrongPasswordIsRefused() {
		TaojiaLoginBySNSHandler login = (TaojiaLoginBySNSHandler) mHttp.loginVerifyReq(mContext, "demo@example.com", "wrong", "yes");
		assertEquals("error", login.getStatus());
		assertEquals("邮箱或密码错误", login.getResult());
		assertEquals(0, AppSession.userId);
	}

	@Test
	public void followThenUnfollow() {
		mHttp.registerReq(mContext, "fan@b.cn", "abc123", "粉丝");
		TaojiaAttentionHandler add = (TaojiaAttentionHandler) mHttp.addAttentionReq(mContext, AppSession.userId, 1003);
		assertEquals("true", add.returnFlag());
		assertEquals(1003, add.returnInfo().getPid());
		int serverId = add.returnInfo().getServerId();
		assertTrue(serverId > 0);
		// the next login brings the follow back into the local table
		mHttp.loginVerifyReq(mContext, "fan@b.cn", "abc123", "yes");
		List<Map<String, Object>> local = DatabaseFactory.getInstance().getAttention(mContext, AppSession.userId);
		assertEquals(1, local.size());
		assertEquals("1003", local.get(0).get("pid").toString());

		assertEquals("true", ((TaojiaAttentionHandler) mHttp.removeAttentionReq(mContext, serverId)).returnFlag());
		assertEquals("false", ((TaojiaAttentionHandler) mHttp.removeAttentionReq(mContext, serverId)).returnFlag());
	}
}
