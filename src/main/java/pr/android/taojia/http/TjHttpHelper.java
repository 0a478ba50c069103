/*
 * Each public method names a server path, the handler that reads its reply and the query arguments
 * as name/value pairs. request builds the URL, downloads the whole reply and runs a
 * namespace-aware SAX parse into the handler. Login, SNS login and bind also store the returned
 * user in AppSession and TjSharePreferences and reset the BaseActivity bind flags; register stores
 * the user the same way. All calls block on the network, so they belong off the main thread.
 */
package pr.android.taojia.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.handler.SaxParseBaseHandler;
import pr.android.taojia.handler.TaojiaAllSecendCategorysHandler;
import pr.android.taojia.handler.TaojiaAttentionHandler;
import pr.android.taojia.handler.TaojiaBrandSelectHandler;
import pr.android.taojia.handler.TaojiaCategoryFirstHandler;
import pr.android.taojia.handler.TaojiaCategoryFourthHandler;
import pr.android.taojia.handler.TaojiaCategorySecondHandler;
import pr.android.taojia.handler.TaojiaCategorySelectHandler;
import pr.android.taojia.handler.TaojiaCategoryThirdHandler;
import pr.android.taojia.handler.TaojiaCommentHandler;
import pr.android.taojia.handler.TaojiaHotAttentionHandler;
import pr.android.taojia.handler.TaojiaInstallCountHandler;
import pr.android.taojia.handler.TaojiaListHandler;
import pr.android.taojia.handler.TaojiaLoadingPicUpdateHandler;
import pr.android.taojia.handler.TaojiaLoginBySNSHandler;
import pr.android.taojia.handler.TaojiaNotifyHandler;
import pr.android.taojia.handler.TaojiaParamHandler;
import pr.android.taojia.handler.TaojiaPresentHandler;
import pr.android.taojia.handler.TaojiaRegisterHandler;
import pr.android.taojia.handler.TaojiaRemindPriceHandler;
import pr.android.taojia.handler.TaojiaSimilarHandler;
import pr.android.taojia.ui.BaseActivity;
import pr.android.taojia.util.MyLog;
import pr.android.taojia.util.TjSharePreferences;

/**
 * Talks to the server at the string resource taojia_url: every request is a GET of
 * taojia_url + path with its arguments (and the user id) as parameters. The XML reply is parsed
 * with the handler the caller casts to; null means the server could not be reached or the reply
 * did not parse.
 */
public class TjHttpHelper {
	private static final String TAG = "TjHttpHelper";
	/**
	 * Used in milliseconds for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 5000;

	/** taojia_url + path + "?" + name=value pairs, with user_id added unless given. */
	private String buildUrl(Context context, String path, String... params) throws IOException {
		StringBuilder url = new StringBuilder(context.getResources().getString(R.string.taojia_url));
		url.append(path).append('?');
		boolean hasUserId = false;
		// params must alternate name and value. An odd count throws
		// ArrayIndexOutOfBoundsException, which request catches and turns into null.
		for (int i = 0; i < params.length; i += 2) {
			// A caller that passes its own user_id, as the attention and unbind calls do, keeps
			// it, and no second one is appended.
			hasUserId |= params[i].equals("user_id");
			// Values are URL-encoded as UTF-8 and a null value is sent empty; names go in
			// unencoded. For example, keyword "a b" and page 2 give
			// search?keyword=a+b&page=2&user_id= followed by AppSession.userId.
			url.append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8")).append('&');
		}
		// So every request carries a user_id, whatever AppSession.userId holds at the time.
		if (!hasUserId) {
			url.append("user_id=").append(AppSession.userId);
		}
		return url.toString();
	}

	/** The whole body of a 200 reply; an IOException for anything else. */
	private InputStream open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// getResponseCode sends the request. A status other than 200 becomes an IOException
			// carrying the code and URL, which callers log and treat as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The body is read fully into memory before disconnecting, so the returned stream
			// stays readable after the connection is gone.
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new ByteArrayInputStream(out.toByteArray());
		} finally {
			// Runs on both paths, including the non-200 throw.
			conn.disconnect();
		}
	}

	/** Fills handler from the reply to path; null when unreachable or unparsable. */
	private SaxParseBaseHandler request(Context context, SaxParseBaseHandler handler, String path, String... params) {
		try {
			InputSource source = new InputSource(open(buildUrl(context, path, params)));
			source.setEncoding("UTF-8");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handlers compare localName with ==, which needs namespace-aware (interned) names.
			factory.setNamespaceAware(true);
			// A new factory and parser per request, so concurrent requests share no parser state.
			// The handler is filled in place and returned for the caller to cast.
			factory.newSAXParser().parse(source, handler);
			return handler;
		} catch (Exception e) {
			MyLog.e(TAG, path + ": " + e);
			return null;
		}
	}

	/**
	 * After an accepted login or bind: keeps the user and which SNS accounts are bound. A null
	 * email or password is taken from the reply.
	 */
	private SaxParseBaseHandler keepLogin(Context context, SaxParseBaseHandler reply, String email, String pwd, String autoLogin) {
		// reply is null when request failed; the cast holds because every caller passes a
		// TaojiaLoginBySNSHandler reply.
		TaojiaLoginBySNSHandler handler = (TaojiaLoginBySNSHandler) reply;
		// A reply whose status is not "ok" is returned untouched so the caller can show it;
		// nothing is stored and no flags change.
		if (handler == null || !handler.getStatus().equals("ok")) {
			return handler;
		}
		// Password login passes the typed email and password; SNS login passes null for both, so
		// the reply's email and password are stored instead.
		if (!keepUser(context, handler.getId(), email == null ? handler.getEmail() : email,
				pwd == null ? handler.getPassword() : pwd, handler.getNickname(), autoLogin)) {
			// A non-numeric id turns even an "ok" reply into null, so the caller sees a failure
			// and the bind flags keep their old values.
			return null;
		}
		// All three flags are cleared before the reply's list sets them, so an account no longer
		// bound on the server reads as unbound. For example, one map with authorize_type "qq"
		// leaves only isBindQWeibo true; other types are ignored.
		BaseActivity.isBindSinaWeibo = false;
		BaseActivity.isBindQWeibo = false;
		BaseActivity.isBindRenRen = false;
		for (Map<String, Object> map : handler.getList()) {
			Object type = map.get("authorize_type");
			if ("sina".equals(type)) {
				BaseActivity.isBindSinaWeibo = true;
			} else if ("qq".equals(type)) {
				BaseActivity.isBindQWeibo = true;
			} else if ("rr".equals(type)) {
				BaseActivity.isBindRenRen = true;
			}
		}
		return handler;
	}

	/** Makes the user with this id the current one; false when the reply's id is no number. */
	private boolean keepUser(Context context, String id, String email, String pwd, String nick, String autoLogin) {
		try {
			// The id is parsed before anything is written, so a bad id stores nothing at all.
			AppSession.userId = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			MyLog.e(TAG, "user id: " + id);
			return false;
		}
		AppSession.email = email;
		TjSharePreferences.saveSysUserId(context, AppSession.userId);
		TjSharePreferences.saveSysUserMail(context, email);
		TjSharePreferences.saveUserInfo(context, email, pwd, nick, autoLogin);
		return true;
	}

	/**
	 * A null price, brand or keyword is sent as an empty value rather than left out.
	 */
	public SaxParseBaseHandler searchProductReq(Context context, String content, String type, String lprice, String hprice, int page, String brandId) {
		return request(context, new TaojiaListHandler(context), "search", "keyword", content, "type", type,
				"low", lprice, "high", hprice, "page", "" + page, "brand", brandId);
	}

	public SaxParseBaseHandler searchProductReq(Context context, int pid) {
		return request(context, new TaojiaListHandler(context), "product", "pid", "" + pid);
	}

	/**
	 * Same search as above, plus ptype to narrow the results to one product type.
	 */
	public SaxParseBaseHandler searchProductReqX(Context context, String content, String type, String lprice, String hprice, int page, String brandId, String pTypeId) {
		return request(context, new TaojiaListHandler(context), "search", "keyword", content, "type", type,
				"low", lprice, "high", hprice, "page", "" + page, "brand", brandId, "ptype", pTypeId);
	}

	/** One suggestion per line of the reply; null when the server can't be reached. */
	public String[] getSuggestion(Context context, String content) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					open(buildUrl(context, "suggest", "prefix", content)), "UTF-8"));
			List<String> list = new ArrayList<String>();
			for (String line; (line = reader.readLine()) != null;) {
				if (!line.equals("")) {
					list.add(line);
				}
			}
			return list.toArray(new String[list.size()]);
		} catch (IOException e) {
			MyLog.e(TAG, "suggest: " + e);
			return null;
		}
	}

	public SaxParseBaseHandler reqHotProduct(Context context) {
		return request(context, new TaojiaListHandler(context), "hot");
	}

	public SaxParseBaseHandler getCategoryFirstReq(Context context) {
		return request(context, new TaojiaCategoryFirstHandler(context), "category1");
	}

	/**
	 * Each category level is asked by its parent's id as decimal text: sid here, cid for level
	 * three and tid for level four.
	 */
	public SaxParseBaseHandler getCategorySecondReq(Context context, int pid) {
		return request(context, new TaojiaCategorySecondHandler(context), "category2", "sid", "" + pid);
	}

	public SaxParseBaseHandler getCategoryThirdReq(Context context, int pid) {
		return request(context, new TaojiaCategoryThirdHandler(context), "category3", "cid", "" + pid);
	}

	public SaxParseBaseHandler getCategoryFourthReq(Context context, int pid, String type, String lprice, String hprice, int page, String brandId) {
		return request(context, new TaojiaCategoryFourthHandler(context), "category4", "tid", "" + pid, "type", type,
				"low", lprice, "high", hprice, "page", "" + page, "brand", brandId);
	}

	/**
	 * The brand filter takes either a level-four id (tid) or, in the next method, a search
	 * keyword; both can be narrowed by price range and ptype.
	 */
	public SaxParseBaseHandler getBrandSelectForFourthReq(Context context, int pid, String lprice, String hprice, String pTypeId) {
		return request(context, new TaojiaBrandSelectHandler(context), "brands", "tid", "" + pid,
				"low", lprice, "high", hprice, "ptype", pTypeId);
	}

	public SaxParseBaseHandler getBrandSelectForSearchResultReq(Context context, String name, String lprice, String hprice, String pTypeId) {
		return request(context, new TaojiaBrandSelectHandler(context), "brands", "keyword", name,
				"low", lprice, "high", hprice, "ptype", pTypeId);
	}

	/**
	 * The category filter is narrowed by price range and, for keyword searches, also by brand.
	 */
	public SaxParseBaseHandler getCategorySelectForFourthReq(Context context, int pid, String lprice, String hprice) {
		return request(context, new TaojiaCategorySelectHandler(context), "categories", "pid", "" + pid,
				"low", lprice, "high", hprice);
	}

	public SaxParseBaseHandler getCategorySelectForSearchResultReq(Context context, String name, String lprice, String hprice, String brandId) {
		return request(context, new TaojiaCategorySelectHandler(context), "categories", "keyword", name,
				"low", lprice, "high", hprice, "brand", brandId);
	}

	public SaxParseBaseHandler getParamReq(Context context, int pid) {
		return request(context, new TaojiaParamHandler(context), "param", "pid", "" + pid);
	}

	public SaxParseBaseHandler getCommentReq(Context context, int pid) {
		return request(context, new TaojiaCommentHandler(context), "comment", "pid", "" + pid);
	}

	public SaxParseBaseHandler getSimilarReq(Context context, int pid) {
		return request(context, new TaojiaSimilarHandler(context), "similar", "pid", "" + pid);
	}

	/**
	 * userId is passed explicitly, so buildUrl adds no session id; the remove and price-reminder
	 * calls name the attention by its server id instead.
	 */
	public SaxParseBaseHandler addAttentionReq(Context context, int userId, int pid) {
		return request(context, new TaojiaAttentionHandler(context), "attention_add", "user_id", "" + userId, "pid", "" + pid);
	}

	public SaxParseBaseHandler removeAttentionReq(Context context, int serverId) {
		return request(context, new TaojiaAttentionHandler(context), "attention_remove", "attention_id", "" + serverId);
	}

	public SaxParseBaseHandler uploadRemindPriceReq(Context context, int serverId, int money) {
		return request(context, new TaojiaRemindPriceHandler(context), "remind_price", "attention_id", "" + serverId, "price", "" + money);
	}

	public SaxParseBaseHandler reqHotAttention(Context context) {
		return request(context, new TaojiaHotAttentionHandler(context), "hot_attention");
	}

	/**
	 * The same auto_login value sent to the server is stored locally by keepLogin.
	 */
	public SaxParseBaseHandler loginVerifyReq(Context context, String email, String pwd, String autoLogin) {
		return keepLogin(context, request(context, new TaojiaLoginBySNSHandler(context), "login",
				"email", email, "password", pwd, "auto_login", autoLogin), email, pwd, autoLogin);
	}

	/**
	 * SNS logins are always stored with auto-login "yes".
	 */
	public SaxParseBaseHandler loginBySNS(Context context, String snsUserId, String snsType, String accessToken, String accessTokenSecret) {
		return keepLogin(context, request(context, new TaojiaLoginBySNSHandler(context), "login_sns",
				"sns_uid", snsUserId, "sns_type", snsType, "token", accessToken, "token_secret", accessTokenSecret),
				null, null, "yes");
	}

	/**
	 * A bind while nobody is logged in (userId 0) stores auto-login "yes"; otherwise the user's
	 * stored preference is kept.
	 */
	public SaxParseBaseHandler reqBind(Context context, String snsUserId, String snsType, String accessToken, String accessTokenSecret, String mail, String pwd) {
		return keepLogin(context, request(context, new TaojiaLoginBySNSHandler(context), "bind",
				"sns_uid", snsUserId, "sns_type", snsType, "token", accessToken, "token_secret", accessTokenSecret,
				"email", mail, "password", pwd), mail, pwd,
				AppSession.userId == 0 ? "yes" : TjSharePreferences.getUserAutoLogin(context));
	}

	/**
	 * Unbinding does not go through keepLogin, so the BaseActivity bind flags are left unchanged
	 * here.
	 */
	public SaxParseBaseHandler reqUnBind(Context context, String snsType, int userId) {
		return request(context, new TaojiaLoginBySNSHandler(context), "unbind", "sns_type", snsType, "user_id", "" + userId);
	}

	public SaxParseBaseHandler registerReq(Context context, String email, String pwd, String nickName) {
		TaojiaRegisterHandler handler = (TaojiaRegisterHandler) request(context, new TaojiaRegisterHandler(context), "register",
				"email", email, "password", pwd, "nickname", nickName);
		// Only a "true" flag stores the new user, with auto-login "yes". An accepted reply with a
		// non-numeric id becomes null, just like a failed request.
		if (handler != null && handler.returnFlag().equals("true")
				&& !keepUser(context, handler.returnStrId(), email, pwd, nickName, "yes")) {
			return null;
		}
		return handler;
	}

	public SaxParseBaseHandler changeEmailReq(Context context, String email) {
		return request(context, new TaojiaRegisterHandler(context), "change_email", "email", email);
	}

	public SaxParseBaseHandler changeNickNameReq(Context context, int userId, String nickName) {
		return request(context, new TaojiaRegisterHandler(context), "change_nickname", "user_id", "" + userId, "nickname", nickName);
	}

	public SaxParseBaseHandler changePassWordReq(Context context, int userId, String newPassWord) {
		TaojiaRegisterHandler handler = (TaojiaRegisterHandler) request(context, new TaojiaRegisterHandler(context), "change_password",
				"user_id", "" + userId, "password", newPassWord);
		// The saved password changes only after the server accepted the new one.
		if (handler != null && handler.returnFlag().equals("true")) {
			TjSharePreferences.saveUserPassWord(context, newPassWord);
		}
		return handler;
	}

	public SaxParseBaseHandler submitAdvisor(Context context, String content) {
		return request(context, new TaojiaRegisterHandler(context), "advise", "content", content);
	}

	/** The raw reply; only null (failure) or not is of use. */
	public InputStream sendEmailReq(Context context, String email, String searchRecordId) {
		try {
			// The reply is fully buffered by open, so the returned stream can be dropped without
			// disconnecting anything.
			return open(buildUrl(context, "notify_me", "email", email, "search_record_id", searchRecordId));
		} catch (IOException e) {
			MyLog.e(TAG, "notify_me: " + e);
			return null;
		}
	}

	/**
	 * The notice and install-count calls both send the app's version code as client_version_id.
	 */
	public SaxParseBaseHandler reqNotification(Context context, int notifyId) {
		return request(context, new TaojiaNotifyHandler(context), "notice", "notify_id", "" + notifyId,
				"client_version_id", "" + AppSession.getVersionCode(context));
	}

	public SaxParseBaseHandler appInstalledCount(Context context, String type) {
		return request(context, new TaojiaInstallCountHandler(context), "install_count", "action", type,
				"client_version_id", "" + AppSession.getVersionCode(context));
	}

	public SaxParseBaseHandler loadingPicUpdateReq(Context context) {
		return request(context, new TaojiaLoadingPicUpdateHandler(context), "loading_pic");
	}

	/** The bytes at an absolute url (a picture). */
	public InputStream httpGetUrlPicture(String url) throws IOException {
		// The URL is fetched as given, with no taojia_url, no user_id and no parsing; failures are
		// thrown to the caller rather than turned into null.
		return open(url);
	}

	public SaxParseBaseHandler getAllSecendCategorys(Context context) {
		return request(context, new TaojiaAllSecendCategorysHandler(context), "categories_all");
	}

	public SaxParseBaseHandler getPresentReq(Context context, String lprice, String hprice, String pid) {
		// The pid argument is sent as category_id.
		return request(context, new TaojiaPresentHandler(context), "present", "low", lprice, "high", hprice, "category_id", pid);
	}
}
