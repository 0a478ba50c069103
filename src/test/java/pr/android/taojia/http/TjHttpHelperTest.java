/*
 * Checks TjHttpHelper's requests and the handlers built from their replies. The first two tests
 * call the server named by taojia_url after Jobs.fresh(). They check the parsed values and what a
 * login or registration leaves in AppSession, TjSharePreferences and BaseActivity's bind flags.
 * The third test points taojia_url at an in-process HttpServer on loopback and records the query
 * each request sends. It then checks that a server error, a cut-off XML body and a closed port
 * each make the helper return null.
 */
package pr.android.taojia.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pr.android.taojia.Jobs;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.DatabaseFactory;
import pr.android.taojia.handler.TaojiaInstallCountHandler;
import pr.android.taojia.handler.TaojiaLoadingPicUpdateHandler;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.handler.TaojiaPresentHandler;
import pr.android.taojia.handler.TaojiaRegisterHandler;
import pr.android.taojia.ui.BaseActivity;
import pr.android.taojia.util.TjSharePreferences;

@RunWith(RobolectricTestRunner.class)
public class TjHttpHelperTest {

	/** A context whose taojia_url points at the given base, as a device set to another server would. */
	private static Context contextFor(final String base) {
		final Context app = RuntimeEnvironment.getApplication();
		final Resources real = app.getResources();
		@SuppressWarnings("deprecation")
		final Resources res = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String getString(int id) {
				// Only getString(int) is overridden, so only lookups made through it see the new
				// base; every other id goes to the real resources.
				return id == pr.android.taojia.R.string.taojia_url ? base : real.getString(id);
			}
		};
		// The wrapper hands out the altered Resources and delegates everything else to the
		// application.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	@Test
	public void loginAndRegistrationKeepTheUser() {
		Jobs.fresh();
		Context context = RuntimeEnvironment.getApplication();
		// the start-up screen makes the tables a login reply fills
		DatabaseFactory.getInstance().CreateTable(context);
		TjHttpHelper helper = new TjHttpHelper();
		// The flag is set beforehand so the assert below shows that the login reply clears it.
		BaseActivity.isBindQWeibo = true;

		// A wrong password gives a status other than ok with a non-empty message, and leaves
		// AppSession.userId at 0.
		TaojiaLoginBySNSHandler refused = (TaojiaLoginBySNSHandler) helper.loginVerifyReq(context, "demo@example.com", "654321", "yes");
		assertFalse(refused.getStatus().equals("ok"));
		assertFalse(refused.getResult().equals(""));
		assertEquals(0, AppSession.userId);

		// An ok login copies the id, email, nickname and auto_login flag into AppSession and
		// TjSharePreferences, and stores the password as it was typed.
		TaojiaLoginBySNSHandler login = (TaojiaLoginBySNSHandler) helper.loginVerifyReq(context, "demo@example.com", "123456", "no");
		assertEquals("ok", login.getStatus());
		assertEquals(1, AppSession.userId);
		assertEquals("demo@example.com", AppSession.email);
		assertEquals(1, TjSharePreferences.getSysUserId(context));
		assertEquals("demo@example.com", TjSharePreferences.getSysUserMail(context));
		assertEquals("123456", TjSharePreferences.getUserPwd(context));
		assertEquals("演示用户", TjSharePreferences.getUserNickName(context));
		assertEquals("no", TjSharePreferences.getUserAutoLogin(context));
		assertTrue(BaseActivity.isBindSinaWeibo);
		assertFalse(BaseActivity.isBindQWeibo);

		// nanoTime makes the address new on each run, so the server never refuses it as already
		// registered.
		String email = "new" + System.nanoTime() + "@example.com";
		TaojiaRegisterHandler register = (TaojiaRegisterHandler) helper.registerReq(context, email, "abc123", "小明");
		assertEquals("true", register.returnFlag());
		// returnStrId is the new id as a string, and registration logs the new user in under that
		// id.
		assertEquals(Integer.parseInt(register.returnStrId()), AppSession.userId);
		assertEquals(AppSession.userId, TjSharePreferences.getSysUserId(context));
		assertEquals(email, TjSharePreferences.getSysUserMail(context));
		assertEquals("abc123", TjSharePreferences.getUserPwd(context));

		// Changing the password also updates the stored copy, and the next login with the new
		// password succeeds.
		TaojiaRegisterHandler change = (TaojiaRegisterHandler) helper.changePassWordReq(context, AppSession.userId, "xyz789");
		assertEquals("true", change.returnFlag());
		assertEquals("xyz789", TjSharePreferences.getUserPwd(context));
		assertEquals("ok", ((TaojiaLoginBySNSHandler) helper.loginVerifyReq(context, email, "xyz789", "yes")).getStatus());
	}

	@Test
	public void startUpAndGiftRepliesFillTheirHandlers() throws Exception {
		Jobs.fresh();
		Context context = RuntimeEnvironment.getApplication();
		TjHttpHelper helper = new TjHttpHelper();

		assertEquals("ok", ((TaojiaInstallCountHandler) helper.appInstalledCount(context, "installed")).getResult());

		TaojiaLoadingPicUpdateHandler pic = (TaojiaLoadingPicUpdateHandler) helper.loadingPicUpdateReq(context);
		assertEquals("2", pic.getVersion());
		assertEquals("2030-12-31", pic.getEndDay());
		// The reply's picture path is joined onto the taojia_url base.
		assertEquals(context.getString(pr.android.taojia.R.string.taojia_url) + "pic/loading2.png", pic.getUrl());
		InputStream png = helper.httpGetUrlPicture(pic.getUrl());
		// These two bytes begin the PNG signature, so the stream is the raw image body.
		assertEquals(0x89, png.read());
		assertEquals('P', png.read());

		String pid = ((TaojiaPresentHandler) helper.getPresentReq(context, "1", "9999999999", "11")).getPid();
		assertTrue(pid, pid.matches("100\\d|7477|835")); // a phone
		// With "2" in place of "9999999999", the reply carries an empty pid rather than null.
		assertEquals("", ((TaojiaPresentHandler) helper.getPresentReq(context, "1", "2", "11")).getPid());
	}

	@Test
	public void requestCarriesItsArgumentsAndFailuresGiveNull() throws Exception {
		// A one-element array lets the handler lambda record the last raw query, because captured
		// locals must be effectively final.
		final String[] query = new String[1];
		// Port 0 lets the system pick a free loopback port, which is read back to build the base
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/taojia/", exchange -> {
			query[0] = exchange.getRequestURI().getRawQuery();
			// search gets a cut-off reply, anything else a server error
			byte[] body = "<taojia><status>LIST</status>".getBytes("UTF-8");
			boolean search = exchange.getRequestURI().getPath().endsWith("/search");
			exchange.sendResponseHeaders(search ? 200 : 500, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		Context context = contextFor("http://127.0.0.1:" + server.getAddress().getPort() + "/taojia/");
		AppSession.userId = 5;
		TjHttpHelper helper = new TjHttpHelper();
		try {
			// A 200 status with an unclosed document still makes the search return null.
			assertNull(helper.searchProductReqX(context, "手机 & 壳", "price_up", "0", "infinite", 2, "0", "7"));
			// The keyword is UTF-8 percent-encoded, with a space as + and & as %26, and
			// AppSession.userId is appended last as user_id.
			assertEquals("keyword=%E6%89%8B%E6%9C%BA+%26+%E5%A3%B3&type=price_up&low=0&high=infinite&page=2&brand=0&ptype=7&user_id=5",
					query[0]);

			assertNull(helper.loginVerifyReq(context, "a@b.cn", "abc123", "yes"));
			assertEquals("email=a%40b.cn&password=abc123&auto_login=yes&user_id=5", query[0]);
			// A failed login leaves the session's user id as it was.
			assertEquals(5, AppSession.userId);
		} finally {
			// Stopping in finally frees the port even when an assert fails.
			server.stop(0);
		}
		// nothing listens any more
		assertNull(helper.getSuggestion(context, "手机"));
		assertNull(helper.sendEmailReq(context, "a@b.cn", "3"));
		assertNull(helper.getCategoryFirstReq(context));
	}
}
