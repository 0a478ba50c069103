/*
 * Drives the account screens end to end as a user would: typing into fields, clicking, reading the
 * toast and taking the activity each step starts, all through Jobs. Every test begins as a guest
 * after Jobs.fresh(). The form helpers at the bottom return the toast shown right after the click,
 * so local form checks compare directly. Replies from the server are awaited with Jobs.until
 * instead. Session state is checked in AppSession, TjSharePreferences and the per-user settings
 * file that stored() opens.
 */
package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.CheckBox;

import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.factory.HttpFactory;
import pr.android.taojia.ui.BindAccountActivity;
import pr.android.taojia.ui.LoginActivity;
import pr.android.taojia.ui.MyInfoActivity;
import pr.android.taojia.ui.RegisterActivity;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.util.TjSharePreferences;

/** Register, log in, SNS log in and bind, my info, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * These are the messages the forms show as toasts, compared verbatim.
	 */
	private static final String DEMO = "demo@example.com";
	private static final String BAD_MAIL = "请输入正确的邮箱地址";
	private static final String BAD_NICK = "昵称格式错误，昵称只能是2-20个字符，由中文/大小写字母/数字/中划线-/下线线_组成";
	private static final String BAD_PWD = "密码格式错误，密码输入为3-18位且不能有空格";
	private static final String NOT_SAME = "两次输入的密码不一致";
	private static final String INCOMPLETE = "输入的信息不全，请输入完整";
	private static final String REFUSED = "邮箱或密码错误";

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void guest() {
		Jobs.fresh();
	}

	@Test
	public void registerAfterAnotherUserLoggedOutKeepsTheNewUserInItsOwnFile() {
		// Logging out leaves user 1's settings file behind, and the last assert checks the new
		// user does not touch it.
		MyInfoActivity info = loggedIn();
		LoginActivity login = logout(info);
		login.findViewById(R.id.register_btn).performClick();
		Activity register = Jobs.next(login);
		CheckBox agree = register.findViewById(R.id.clause_checkbox);
		// The box starts checked, so this click unchecks it and the submit is refused with the
		// agreement message.
		agree.performClick();
		assertEquals("请先同意协议", register(register, "new@example.com", "新 用户", "abc_1", "abc_1"));
		agree.performClick();
		// Clicking the box again does not check it by itself; it stays off until the dialog's
		// positive button is pressed.
		assertFalse(agree.isChecked());
		Jobs.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(agree.isChecked());
		// The nickname contains a space, and it is later shown and stored without the space.
		register(register, "new@example.com", "新 用户", "abc_1", "abc_1");
		assertTrue(Jobs.until(register::isFinishing));
		assertEquals("注册成功", Jobs.toast());
		// Returning to the login screen fills in the new mail and password and ticks auto login.
		Jobs.back(login, register);
		assertEquals("new@example.com", Jobs.text(login, R.id.mailedit));
		assertEquals("abc_1", Jobs.text(login, R.id.password_edit));
		assertTrue(checked(login, R.id.auto_login));

		login.findViewById(R.id.register_btn).performClick();
		Activity again = Jobs.next(login);
		register(again, "new@example.com", "别人", "xyz", "xyz");
		// A mail that is already registered is refused only after the reply arrives, so the toast
		// is awaited and the screen stays open.
		assertTrue(Jobs.until(() -> "该邮箱已被注册".equals(Jobs.toast())));
		assertFalse(again.isFinishing());

		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Jobs.until(login::isFinishing));
		Jobs.back(info, login);
		assertEquals("new@example.com", Jobs.text(info, R.id.mailcontent));
		assertEquals("新用户", Jobs.text(info, R.id.nicknamecontent));
		int id = AppSession.userId;
		// The new user's values go into its own file, with auto_login yes from the ticked box,
		// while user 1's file still holds its own password.
		assertEquals("abc_1", stored(id).getString("password", ""));
		assertEquals("新用户", stored(id).getString("nickname", ""));
		assertEquals("yes", stored(id).getString("auto_login", ""));
		assertEquals("123456", stored(1).getString("password", ""));
	}

	@Test
	public void loginFromTheBarOpensMyInfoAndAutoLoginHoldsAtTheNextLaunch() {
		SearchActivity search = Jobs.searchScreen();
		LoginActivity login = loginFromBar(search);
		// The wrong password is refused and the user stays a guest.
		login(login, DEMO, "654321");
		assertTrue(Jobs.until(() -> REFUSED.equals(Jobs.toast())));
		assertEquals(0, AppSession.userId);
		Jobs.logIn(login);
		// Returning the login result to the search screen makes it open the info screen it was
		// headed for.
		Jobs.back(search, login);
		MyInfoActivity info = (MyInfoActivity) Jobs.next(search);
		assertEquals(DEMO, Jobs.text(info, R.id.mailcontent));
		assertEquals("演示用户", Jobs.text(info, R.id.nicknamecontent));

		// A fresh search screen stands for the next launch: without auto login the user is a
		// guest, but the mail is prefilled.
		search = Jobs.searchScreen();
		assertEquals(0, AppSession.userId);
		login = loginFromBar(search);
		assertEquals(DEMO, Jobs.text(login, R.id.mailedit));
		((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
		Jobs.logIn(login);

		// With auto login ticked, the next launch starts as user 1, and the bar's my-info button
		// opens the info screen straight away.
		search = Jobs.searchScreen();
		assertEquals(1, AppSession.userId);
		info = (MyInfoActivity) Jobs.next(Jobs.more(search, R.id.my_data_btn));
		assertEquals(DEMO, Jobs.text(info, R.id.mailcontent));
	}

	@Test
	public void snsLoginBindsAnUnboundAccountAndLogsInWithABoundOne() {
		LoginActivity login = loginFromBar(Jobs.searchScreen());
		// An SNS account that is not yet bound opens the bind screen instead of logging in.
		login.findViewById(R.id.sina_login_btn).performClick();
		Activity bind = Jobs.next(login);
		assertTrue(bind instanceof BindAccountActivity);
		CheckBox agree = bind.findViewById(R.id.clause_checkbox);
		// Agreement, missing input, mail format and password format are each refused at once, in
		// that order; a wrong password is refused only after a wait.
		agree.performClick();
		assertEquals("请先同意协议", bind(bind, DEMO, "123456"));
		agree.setChecked(true);
		assertEquals(INCOMPLETE, bind(bind, "", "123456"));
		assertEquals(BAD_MAIL, bind(bind, "demo@", "123456"));
		assertEquals(BAD_PWD, bind(bind, DEMO, "12 34"));
		bind(bind, DEMO, "000000");
		assertTrue(Jobs.until(() -> REFUSED.equals(Jobs.toast())));
		bind(bind, DEMO, "123456");
		MyInfoActivity info = (MyInfoActivity) Jobs.next(bind);
		assertEquals("绑定成功", Jobs.toast());
		assertEquals(DEMO, Jobs.text(info, R.id.mailcontent));
		assertTrue(checked(info, R.id.checkbox_sina));

		login = logout(info);
		// Once the account is bound, the same SNS login logs straight in without the bind screen.
		login.findViewById(R.id.sina_login_btn).performClick();
		assertTrue(Jobs.until(login::isFinishing));
		Jobs.back(info, login);
		assertEquals(1, AppSession.userId);
		assertEquals(DEMO, Jobs.text(info, R.id.mailcontent));

		// 注册新账号 on the bind screen: the new account then binds
		login = logout(info);
		login.findViewById(R.id.renren_login_btn).performClick();
		bind = Jobs.next(login);
		// Registering from the bind screen returns there, and binding with the new account then
		// succeeds.
		Activity register = Jobs.next(Jobs.click(bind, R.id.register_account_btn));
		assertTrue(register instanceof RegisterActivity);
		register(register, "rr@example.com", "人人用户", "abc_2", "abc_2");
		assertTrue(Jobs.until(register::isFinishing));
		bind(bind, "rr@example.com", "abc_2");
		info = (MyInfoActivity) Jobs.next(bind);
		assertEquals("rr@example.com", Jobs.text(info, R.id.mailcontent));
		assertTrue(checked(info, R.id.checkbox_rr));

		login = logout(info);
		login.findViewById(R.id.qq_login_btn).performClick();
		bind = Jobs.next(login);
		bind(bind, DEMO, "123456");
		info = (MyInfoActivity) Jobs.next(bind);
		assertTrue(checked(info, R.id.checkbox_qq));
		login = logout(info);
		// After the QQ bind, QQ login opens the info screen directly from the login screen.
		login.findViewById(R.id.qq_login_btn).performClick();
		info = (MyInfoActivity) Jobs.next(login);
		assertEquals(DEMO, Jobs.text(info, R.id.mailcontent));
	}

	@Test
	public void myInfoChangesTheNicknameTogglesBindingsAndLogsOut() {
		// a guest who follows a link to the screen is asked to log in
		MyInfoActivity guest = Jobs.open(MyInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("taojia://MyInfoActivity")));
		assertEquals(R.drawable.login_btn_style, Jobs.background(guest.findViewById(R.id.logoutbtn)));
		assertEquals("请先登录", nickname(guest, "新昵称"));
		Jobs.click(guest, R.id.logoutbtn);
		assertEquals("请先登录", Jobs.toast());
		// For a guest, the logout button leads to the login screen.
		assertTrue(Jobs.next(guest) instanceof LoginActivity);

		MyInfoActivity info = loggedIn();
		assertEquals(DEMO, Jobs.text(info, R.id.mailcontent));
		assertEquals("演示用户", Jobs.text(info, R.id.nicknamecontent));
		assertTrue(checked(info, R.id.checkbox_sina));
		assertFalse(checked(info, R.id.checkbox_qq) || checked(info, R.id.checkbox_rr));

		// The current nickname is refused before the format check, and "x" fails as too short.
		assertEquals("请输入一个不同的昵称", nickname(info, "演示用户"));
		assertEquals(BAD_NICK, nickname(info, "x"));
		nickname(info, "新昵称");
		assertTrue(Jobs.until(() -> "昵称修改成功".equals(Jobs.toast())));
		assertEquals("新昵称", TjSharePreferences.getUserNickName(app));

		// a bind keeps the user's own auto login
		assertEquals("no", stored(1).getString("auto_login", ""));
		info.findViewById(R.id.checkbox_rr).performClick();
		assertTrue(Jobs.until(() -> checked(info, R.id.checkbox_rr)));
		assertEquals("no", stored(1).getString("auto_login", ""));
		// Unbinding asks for confirmation first, while binding did not.
		info.findViewById(R.id.checkbox_sina).performClick();
		Jobs.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Jobs.until(() -> "已解除绑定".equals(Jobs.toast())));
		assertFalse(checked(info, R.id.checkbox_sina));

		LoginActivity login = logout(info);
		// Logout empties the mail and the bind boxes; logging in again restores the new nickname
		// and the rr binding from the reply.
		assertEquals("", Jobs.text(info, R.id.mailcontent));
		assertFalse(checked(info, R.id.checkbox_rr));
		Jobs.logIn(login);
		Jobs.back(info, login);
		assertEquals("新昵称", Jobs.text(info, R.id.nicknamecontent));
		assertTrue(checked(info, R.id.checkbox_rr));
		assertFalse(checked(info, R.id.checkbox_sina));

		// a binding already removed elsewhere: the server's refusal is shown and the box stays
		HttpFactory.getInstance().reqUnBind(app, "rr", 1);
		info.findViewById(R.id.checkbox_rr).performClick();
		Jobs.dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Jobs.until(() -> "未绑定该账号".equals(Jobs.toast())));
		assertTrue(checked(info, R.id.checkbox_rr));
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNextLoginTakesTheNew() {
		MyInfoActivity info = loggedIn();
		info.findViewById(R.id.changepswdbtn).performClick();
		Activity change = Jobs.next(info);
		// Each check stops the submit with its own toast in this order, and a wrong old password
		// is also reported at once.
		assertEquals("请输入原密码", change(change, "", "abc", "abc"));
		assertEquals("请输入新密码", change(change, "123456", "", ""));
		assertEquals("新密码格式错误，密码至少要3位且不能有空格", change(change, "123456", "a b", "a b"));
		assertEquals(NOT_SAME, change(change, "123456", "abc", "abd"));
		assertEquals("原密码错误，请重新输入", change(change, "111111", "abc", "abc"));
		change(change, "123456", "abc_9", "abc_9");
		assertTrue(Jobs.until(change::isFinishing));
		assertEquals("密码修改成功", Jobs.toast());
		// The new password replaces the stored one.
		assertEquals("abc_9", TjSharePreferences.getUserPwd(app));

		LoginActivity login = logout(info);
		// After logout the old password is refused and the new one logs in.
		login(login, DEMO, "123456");
		assertTrue(Jobs.until(() -> REFUSED.equals(Jobs.toast())));
		login(login, DEMO, "abc_9");
		assertTrue(Jobs.until(login::isFinishing));
	}

	@Test
	public void registerAndLoginFormsRefuseWhatTheirRulesRefuse() {
		Activity r = Jobs.open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		assertEquals(INCOMPLETE, register(r, "a@b.cn", "", "abc", "abc"));
		// A nickname made only of spaces counts as missing.
		assertEquals(INCOMPLETE, register(r, "a@b.cn", "  ", "abc", "abc"));
		assertEquals(INCOMPLETE, register(r, "a@b.cn", "小明", "abc", ""));
		// Each row is message, mail, nickname, password. The confirmation is the password plus x,
		// so a row that passes every format check stops at NOT_SAME, which marks accepted inputs
		// such as a 2- or 20-character nickname and a 3- or 18-character password.
		String[][] rules = { { NOT_SAME, "a.b@mail.cn", "小明-x_9", "abc" }, { NOT_SAME, "a@b.cn", "ab", "Abc_12345678901234" },
				{ NOT_SAME, "a@b.cn", "12345678901234567890", "a_1" }, { BAD_MAIL, "a@b", "小明", "abc" },
				{ BAD_MAIL, "ab.cn", "小明", "abc" }, { BAD_NICK, "a@b.cn", "x", "abc" },
				{ BAD_NICK, "a@b.cn", "123456789012345678901", "abc" }, { BAD_NICK, "a@b.cn", "a@b", "abc" },
				{ BAD_PWD, "a@b.cn", "小明", "ab" }, { BAD_PWD, "a@b.cn", "小明", "1234567890123456789" },
				{ BAD_PWD, "a@b.cn", "小明", "ab cd" }, { BAD_PWD, "a@b.cn", "小明", "abc!" } };
		for (String[] rule : rules) {
			// The inputs form the failure message, so a failing row names itself.
			assertEquals(rule[1] + " " + rule[2] + " " + rule[3], rule[0], register(r, rule[1], rule[2], rule[3], rule[3] + "x"));
		}

		Activity login = Jobs.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		// An empty password, a mail without a dot and a password with a space are each refused at
		// once.
		assertEquals("用户名或密码输入不正确！", login(login, DEMO, ""));
		assertEquals("邮箱地址格式错误", login(login, "demo@example", "123456"));
		assertEquals("密码错误,密码只允许字母、数字、下划线", login(login, DEMO, "12 34"));
		// With no connection, the login shows the connection error toast and the screen stays
		// open.
		Jobs.offline(() -> {
			login(login, DEMO, "123456");
			assertTrue(Jobs.until(() -> "无法连接到服务器或请求超时".equals(Jobs.toast())));
			assertFalse(login.isFinishing());
		});
	}

	/** Demo logged in from the bar's "my info", which then opens. */
	private static MyInfoActivity loggedIn() {
		SearchActivity search = Jobs.searchScreen();
		LoginActivity login = loginFromBar(search);
		Jobs.logIn(login);
		Jobs.back(search, login);
		return (MyInfoActivity) Jobs.next(search);
	}

	private static LoginActivity loginFromBar(SearchActivity search) {
		// For a guest, the bar's my-info button opens the login screen.
		return (LoginActivity) Jobs.next(Jobs.more(search, R.id.my_data_btn));
	}

	private static LoginActivity logout(MyInfoActivity info) {
		// Logout shows its toast at once, clears the session id and opens the login screen.
		info.findViewById(R.id.logoutbtn).performClick();
		assertEquals("注销成功", Jobs.toast());
		assertEquals(0, AppSession.userId);
		return (LoginActivity) Jobs.next(info);
	}

	private static String register(Activity a, String mail, String nick, String pwd, String again) {
		// All four fields are typed on every call, so no call inherits text from an earlier one on
		// the same screen.
		Jobs.type(a, R.id.mailedit, mail);
		Jobs.type(a, R.id.nickname_edit, nick);
		Jobs.type(a, R.id.password_edit, pwd);
		Jobs.type(a, R.id.agpassword_edit, again);
		return submit(a, R.id.register_submit_btn);
	}

	private static String login(Activity a, String mail, String pwd) {
		Jobs.type(a, R.id.mailedit, mail);
		Jobs.type(a, R.id.password_edit, pwd);
		return submit(a, R.id.login_btn);
	}

	private static String bind(Activity a, String mail, String pwd) {
		Jobs.type(a, R.id.mailedit1, mail);
		Jobs.type(a, R.id.password_edit1, pwd);
		return submit(a, R.id.have_account_btn);
	}

	private static String nickname(Activity a, String nick) {
		Jobs.type(a, R.id.nicknamecontent, nick);
		return submit(a, R.id.changenickname);
	}

	private static String change(Activity a, String old, String pwd, String again) {
		Jobs.type(a, R.id.oldpswdcontent, old);
		Jobs.type(a, R.id.newpswdcontent, pwd);
		Jobs.type(a, R.id.againpswdcontent, again);
		return submit(a, R.id.change_btn);
	}

	/** Clicks the view and returns the toast it shows at once (a form check), if any. */
	private static String submit(Activity a, int id) {
		Jobs.click(a, id);
		return Jobs.toast();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/** The user's own settings file, the one a later start-up reads. */
	private SharedPreferences stored(int userId) {
		// The file name is the user id followed by UsrProfile, so user 1's file is "1UsrProfile".
		return app.getSharedPreferences(userId + "UsrProfile", Context.MODE_PRIVATE);
	}
}
