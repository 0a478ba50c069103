package pr.android.taojia.ui;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pr.android.taojia.R;

/**
 * The register screen's local checks (email, nickname and password rules), each refused with the
 * toast that states the rule, before any request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterInputRulesTest {
	private static final String BAD_MAIL = "请输入正确的邮箱地址";
	private static final String BAD_NICK = "昵称格式错误，昵称只能是2-20个字符，由中文/大小写字母/数字/中划线-/下线线_组成";
	private static final String BAD_PWD = "密码格式错误，密码输入为3-18位且不能有空格";
	// reached only when email, nickname and password are all accepted
	private static final String ALL_ACCEPTED = "两次输入的密码不一致";

	private String register(String mail, String nick, String pwd) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) a.findViewById(R.id.mailedit)).setText(mail);
		((EditText) a.findViewById(R.id.nickname_edit)).setText(nick);
		((EditText) a.findViewById(R.id.password_edit)).setText(pwd);
		((EditText) a.findViewById(R.id.agpassword_edit)).setText(pwd + "x");
		((CheckBox) a.findViewById(R.id.clause_checkbox)).setChecked(true);
		a.findViewById(R.id.register_submit_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rulesAcceptAndRefuseWhatTheToastsSay() {
		assertEquals(ALL_ACCEPTED, register("a.b@mail.cn", "小明-x_9", "abc"));
		assertEquals(ALL_ACCEPTED, register("a@b.cn", "ab", "Abc_12345678901234"));
		assertEquals(ALL_ACCEPTED, register("a@b.cn", "12345678901234567890", "a_1"));

		assertEquals(BAD_MAIL, register("a@b", "小明", "abc"));
		assertEquals(BAD_MAIL, register("ab.cn", "小明", "abc"));

		assertEquals(BAD_NICK, register("a@b.cn", "x", "abc"));
		assertEquals(BAD_NICK, register("a@b.cn", "123456789012345678901", "abc"));
		assertEquals(BAD_NICK, register("a@b.cn", "a@b", "abc"));

		assertEquals(BAD_PWD, register("a@b.cn", "小明", "ab"));
		assertEquals(BAD_PWD, register("a@b.cn", "小明", "1234567890123456789"));
		assertEquals(BAD_PWD, register("a@b.cn", "小明", "ab cd"));
		assertEquals(BAD_PWD, register("a@b.cn", "小明", "abc!"));
	}
}
