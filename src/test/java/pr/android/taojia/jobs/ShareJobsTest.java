/*
 * Covers the app's sharing paths and the screens behind the bar's more menu: the share popup on
 * the search screen, sharing a product from its compare screen, the Tencent microblog dialog,
 * feedback and the about page. Each test starts as a guest after Jobs.fresh. Sharing needs a
 * login, so the tests first expect the login toast and then log in through Jobs.logIn on the
 * screen that the toast's tap opened. Started intents are read from Robolectric's shadows rather
 * than run, and the activities meant to receive them are opened with Jobs.open. Package manager
 * entries for a mail app or a browser are registered inside the tests that need them.
 */
package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import com.tencent.weibo.api.T_API;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.constant.MsgConstant;
import pr.android.taojia.ui.AboutActivity;
import pr.android.taojia.ui.AdvisorActivity;
import pr.android.taojia.ui.AppsRecommendActivity;
import pr.android.taojia.ui.BaseActivity;
import pr.android.taojia.ui.CompareActivity;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.ui.Share2SNSActivity;

/** Share the app, share a product, the Tencent share dialog, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@Before
	public void guest() {
		// No one is logged in afterwards, as the login toasts in the share tests show.
		Jobs.fresh();
	}

	@Test
	public void shareAppFromBarPopup() throws Exception {
		SearchActivity s = Jobs.searchScreen();
		String text = s.getString(R.string.sharetext);
		PopupWindow popup = sharePopup(s);
		// As a guest, the SNS button closes the popup and only toasts; Jobs.next(s) is the login
		// screen it starts.
		click(popup, R.id.share_sns_btn);
		assertFalse(popup.isShowing());
		assertEquals("请先登录淘价", Jobs.toast());
		Jobs.logIn(Jobs.next(s));

		click(sharePopup(s), R.id.share_sns_btn);
		// Once logged in, the SNS button starts the share screen for a result with REQ_SHARE, and
		// that screen is prefilled with the sharetext string.
		IntentForResult sns = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(MsgConstant.REQ_SHARE, sns.requestCode);
		Share2SNSActivity share = Jobs.open(Share2SNSActivity.class, sns.intent);
		assertEquals(text, Jobs.text(share, R.id.editText_content));

		popup = sharePopup(s);
		click(popup, R.id.share_mail_btn);
		// With no activity able to take SEND, the mail button only toasts and the popup stays
		// open.
		assertEquals("请先配置您的邮箱程序", Jobs.toast());
		assertTrue(popup.isShowing());
		// a mail app takes SEND of any type
		ComponentName mailApp = new ComponentName("mail.app", "mail.app.Send");
		shadowOf(s.getPackageManager()).addActivityIfNotPresent(mailApp);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("*/*");
		shadowOf(s.getPackageManager()).addIntentFilterForActivity(mailApp, send);
		// Now the app wraps its SEND intent in a titled chooser, so the mail intent is found in
		// EXTRA_INTENT.
		click(popup, R.id.share_mail_btn);
		assertFalse(popup.isShowing());
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("选择发送方式", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("购物想省钱，就用淘价吧", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

		popup = sharePopup(s);
		// SMS goes straight to SENDTO on an empty smsto: address, with the text in sms_body and no
		// chooser.
		click(popup, R.id.share_mms_btn);
		assertFalse(popup.isShowing());
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));

		popup = sharePopup(s);
		// Queued intents are cleared first, so the null check below can only fail if cancel itself
		// started something.
		shadowOf(s).clearNextStartedActivities();
		click(popup, R.id.share_cancel_btn);
		assertFalse(popup.isShowing());
		assertEquals(null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void shareProductFromComparePage() {
		SearchActivity s = Jobs.searchScreen();
		CompareActivity c = compare(s, 1001);
		// As a guest, the share button toasts, and the login screen is its next activity.
		c.findViewById(R.id.share_to_sina_btn).performClick();
		assertEquals("请先登录淘价", Jobs.toast());
		Jobs.logIn(Jobs.next(c));

		c.findViewById(R.id.share_to_sina_btn).performClick();
		IntentForResult started = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(MsgConstant.REQ_SHARE, started.requestCode);
		Share2SNSActivity share = Jobs.open(Share2SNSActivity.class, started.intent);
		String text = Jobs.text(share, R.id.editText_content);
		// The text is built from the product name, its lowest price and a detail link ending in
		// the pid.
		assertEquals("我发现了「" + Jobs.text(c, R.id.product_name) + "」，最低价只要3850.0元，快来看看："
				+ "http://shop.example/wsearch/detail/1001", text);
		// The counter shows how many of 140 characters are left.
		assertEquals(String.valueOf(140 - text.length()), Jobs.text(share, R.id.word_count_text));

		share.findViewById(R.id.share_submit_btn).performClick();
		// Submitting with no platform checked is refused.
		assertEquals("请至少选择一个平台", Jobs.toast());
		CheckBox qq = share.findViewById(R.id.checkBox_2qq);
		// Checking Tencent without a bound account unchecks the box again and toasts, while Sina
		// does check, after an asynchronous step, hence the wait.
		qq.performClick();
		assertFalse(qq.isChecked());
		assertEquals("请先绑定腾讯微博帐号", Jobs.toast());
		CheckBox sina = share.findViewById(R.id.checkBox_2sina);
		sina.performClick();
		assertTrue(Jobs.until(sina::isChecked));

		EditText edit = share.findViewById(R.id.editText_content);
		// 141 characters are one over the limit, so the counter reads -1 and turns red, submit is
		// refused, and the screen stays open.
		edit.setText(new String(new char[141]).replace('\0', '价'));
		assertEquals("-1", Jobs.text(share, R.id.word_count_text));
		assertEquals(Color.RED, ((TextView) share.findViewById(R.id.word_count_text)).getCurrentTextColor());
		share.findViewById(R.id.share_submit_btn).performClick();
		assertEquals("超出字数上限", Jobs.toast());
		assertFalse(share.isFinishing());

		edit.setText(text + " 推荐！");
		share.findViewById(R.id.share_submit_btn).performClick();
		// The edited text is the one posted for Sina, and posting finishes the screen.
		assertEquals(text + " 推荐！", UMSocialService.lastPosted.get(SHARE_MEDIA.SINA));
		assertEquals("分享成功.", Jobs.toast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void tencentShareBindsAndPostsTheEditedProductText() {
		SearchActivity s = Jobs.searchScreen();
		Jobs.logIn(Jobs.next(Jobs.more(s, R.id.my_data_btn)));
		compare(s, 1001).findViewById(R.id.share_to_sina_btn).performClick();
		CompareActivity c = compare(s, 1002);
		c.findViewById(R.id.share_to_qq_btn).performClick();
		// A one-element array lets the lambda keep the dialog it found; the wait also checks the
		// title, because another dialog could be the latest one.
		AlertDialog[] dialog = new AlertDialog[1];
		assertTrue(Jobs.until(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& "分享到腾讯微博".equals(String.valueOf(shadowOf(dialog[0]).getTitle()))));
		EditText edit = dialog[0].findViewById(R.id.et_share);
		assertEquals("我发现了「苹果 iPhone 4(8GB)」，最低价只要2899.0元，快来看看：http://shop.example/wsearch/detail/1002",
				edit.getText().toString());
		// The binding flag turns true asynchronously, so the positive button is only pressed after
		// that.
		assertTrue(Jobs.until(() -> BaseActivity.isBindQWeibo));
		edit.setText("这款手机最低3850元");
		Jobs.dialogButton(AlertDialog.BUTTON_POSITIVE);
		// What was posted is the edited text, not the prefilled one.
		assertTrue(Jobs.until(() -> "这款手机最低3850元".equals(T_API.lastContent)));
		assertEquals("腾讯微博分享成功", Jobs.toast());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndSentOtherwise() {
		SearchActivity s = Jobs.searchScreen();
		AdvisorActivity a = (AdvisorActivity) Jobs.next(Jobs.more(s, R.id.feed_back_btn));
		EditText edit = a.findViewById(R.id.feedbackedit);
		// An empty field is refused by the app without a request.
		a.findViewById(R.id.submitfeedback).performClick();
		assertEquals("请输入反馈内容", Jobs.toast());

		// whitespace passes the app's check; the server refuses it and its message is shown
		edit.setText("  ");
		submitAndWait(a, "反馈内容不能为空");
		edit.setText("价格更新得很及时");
		// A success clears the field, while the offline failure below keeps the text for another
		// try.
		submitAndWait(a, "感谢您的反馈");
		assertEquals("", edit.getText().toString());

		Jobs.offline(() -> {
			edit.setText("再来一条");
			submitAndWait(a, "无法连接到服务器或请求超时");
			assertEquals("再来一条", edit.getText().toString());
		});
		// With no network the app refuses before sending, with a toast different from the server
		// timeout.
		Jobs.noNetwork(a);
		a.findViewById(R.id.submitfeedback).performClick();
		assertEquals("无法连接网络", Jobs.toast());
	}

	@Test
	public void aboutShowsVersionAndOpensAppsDownloadPage() throws Exception {
		SearchActivity s = Jobs.searchScreen();
		AboutActivity about = (AboutActivity) Jobs.next(Jobs.more(s, R.id.about_btn));
		String version = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionName;
		// The about text ends with the installed versionName after a blank line.
		assertTrue(Jobs.text(about, R.id.about_content).endsWith("\n\n当前版本：" + version));

		about.findViewById(R.id.apps_btn).performClick();
		AppsRecommendActivity apps = (AppsRecommendActivity) Jobs.next(about);
		// the stock browser and another one view web pages
		ShadowPackageManager pm = shadowOf(apps.getPackageManager());
		ComponentName stock = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		ComponentName other = new ComponentName("other.browser", "other.browser.View");
		IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
		pages.addCategory(Intent.CATEGORY_DEFAULT);
		pages.addDataScheme("http");
		for (ComponentName browser : new ComponentName[] { stock, other }) {
			pm.addActivityIfNotPresent(browser);
			pm.addIntentFilterForActivity(browser, pages);
		}
		// Makes startActivity fail for intents that no registered activity can take, so the intent
		// started below could be resolved.
		shadowOf(apps.getApplication()).checkActivities(true);
		apps.findViewById(R.id.go_download_btn).performClick();
		Intent web = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.mumayi.com/search.php?q=%E4%B8%AD%E6%84%8FTa", web.getDataString());
		// With the stock browser present, the intent names it explicitly.
		assertEquals(stock, web.getComponent());
		// without the stock browser, the other one may open the page
		pm.removeActivity(stock);
		apps.findViewById(R.id.go_download_btn).performClick();
		web = shadowOf(apps).getNextStartedActivity();
		assertEquals("http://m.mumayi.com/search.php?q=%E4%B8%AD%E6%84%8FTa", web.getDataString());
		assertEquals(null, web.getComponent());
	}

	private static PopupWindow sharePopup(Activity a) {
		// Opens the share entry through the more menu and returns the popup it shows.
		Jobs.more(a, R.id.share_btn);
		return Jobs.popup();
	}

	private static void click(PopupWindow popup, int id) {
		// Clicks a button inside the popup's content view.
		popup.getContentView().findViewById(id).performClick();
	}

	/** The compare page of product pid, opened the app's way, once its header is there. */
	private static CompareActivity compare(SearchActivity s, int pid) {
		s.goToDetail(pid);
		CompareActivity c = (CompareActivity) Jobs.next(s);
		// Waiting for the share button means the compare header is in place before any test taps
		// it.
		assertTrue(Jobs.until(() -> c.findViewById(R.id.share_to_sina_btn) != null));
		return c;
	}

	private static void submitAndWait(AdvisorActivity a, String toast) {
		a.findViewById(R.id.submitfeedback).performClick();
		// The failure message is the current toast, so a mismatch reports what was actually seen.
		assertTrue(Jobs.toast(), Jobs.until(() -> toast.equals(Jobs.toast())));
	}
}
