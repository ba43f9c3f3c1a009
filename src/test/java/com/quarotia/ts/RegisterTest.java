/*
 * Walks registration from the home screen's side menu through Login to Register. Each input rule's
 * toast is checked in the order the screen tests them, then the code countdown, the agreement
 * screen, and a wrong and then the right code from the server. It ends with a login using the new
 * account on the Login screen left behind. toast() reads what a tap shows at once, and answer()
 * waits for the server's reply toast.
 */
package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Register with a code and the agreement, then log in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

	/**
	 * Held so that once Register finishes, Login can be paused and resumed to reread the saved
	 * account.
	 */
	private ActivityController<Login> login;

	@Test
	public void registerWithCodeAndAgreementThenLogin() {
		Register reg = openRegister();

		// The phone is checked before anything else, for both buttons.
		assertEquals("请输入手机号码", toast(reg, "getCode"));
		assertEquals("请输入手机号码", toast(reg, "register"));
		text(reg, R.id.edPhone, "13900040009");
		// Register refuses before any code has been requested, even with a phone typed.
		assertEquals("你还没有获取验证码", toast(reg, "register"));
		assertEquals("验证码获取成功,请耐心等待手机短信", answer(reg, "getCode"));
		final Button code = (Button) reg.findViewById(R.id.btnCode);
		// After a request the code button stops taking clicks and counts down from 59 seconds.
		assertFalse(code.isClickable());
		TestServer.waitFor(() -> code.getText().toString().equals("59s后获取验证码"));
		assertEquals("请输入验证码", toast(reg, "register"));
		text(reg, R.id.edCode, "x");
		assertEquals("请输入密码", toast(reg, "register"));
		text(reg, R.id.edPwd, "pw9");
		assertEquals("你还没有接受跟谁游协议", toast(reg, "register"));

		MainMenuTest.tap(reg, "xieyi");
		Tourtreaty treaty = TestServer.nextScreen(reg, Tourtreaty.class);
		assertTrue(MainMenuTest.shows(treaty.scl, "注册用户应提供真实、有效的手机号码"));
		MainMenuTest.tap(treaty, "xieyifan");
		assertTrue(treaty.isFinishing());

		// Ticking the agreement last lets register reach the server.
		reg.findViewById(R.id.cbRegister).performClick();
		assertEquals("验证码错误", answer(reg, "register"));
		// A wrong code shows two toasts: answer() returned the server's, and the failure toast is
		// checked among all that were shown.
		assertTrue(ShadowToast.showedToast("很遗憾注册失败"));
		text(reg, R.id.edCode, TestServer.get().sentCode("13900040009")); // the text message's code
		assertEquals("恭喜你注册成功", answer(reg, "register"));
		assertTrue(reg.isFinishing());
		// On success the phone is saved in preferences, which Login reads when it resumes.
		assertEquals("13900040009", SPUtils.get(RuntimeEnvironment.getApplication(), "phone", ""));

		// back on Login, which shows the new account
		login.pause().resume();
		// Pausing and resuming makes Login refill its fields from preferences.
		assertEquals("13900040009", TestServer.text(login.get(), R.id.edUserName));
		assertEquals("登录成功", answer(login.get(), "login"));
	}

	@Test
	public void registerInAnotherZoneThenLoginThere() {
		Register reg = openRegister();
		// Item 1 of the zone list sets the +852 prefix.
		LoginTest.pickZone(reg, R.id.btncoun, 1);
		assertEquals("+852", TestServer.text(reg, R.id.textnum));
		text(reg, R.id.edPhone, "13900040010");
		answer(reg, "getCode");
		// The server received the number prefixed with the zone digits and no plus sign: 852
		// followed by 13900040010.
		text(reg, R.id.edCode, TestServer.get().sentCode("85213900040010"));
		text(reg, R.id.edPwd, "pw10");
		reg.findViewById(R.id.cbRegister).performClick();
		assertEquals("恭喜你注册成功", answer(reg, "register"));
		// the server knows 85213900040010; Login shows the zone and the number as typed
		login.pause().resume();
		// Login shows the zone again, and the login succeeds with the number as typed.
		assertEquals("+852", TestServer.text(login.get(), R.id.tvtlog));
		assertEquals("登录成功", answer(login.get(), "login"));
	}

	/** Home, the name in the side menu, Login, 注册. */
	private Register openRegister() {
		MainActivity home = TestServer.startHome().get();
		MainMenuTest.tap(home, "login");
		// Login is kept as a controller in the field so the tests can pause and resume it later.
		login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup();
		MainMenuTest.tap(login.get(), "Rester");
		return TestServer.nextScreen(login.get(), Register.class);
	}

	static void text(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps and returns the toast shown at once. */
	static String toast(Activity a, String handler) {
		// After the reset the result is null if the tap shows no toast.
		ShadowToast.reset();
		MainMenuTest.tap(a, handler);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps and returns the last toast after the server's answer. */
	static String answer(Activity a, String handler) {
		ShadowToast.reset();
		MainMenuTest.tap(a, handler);
		// Waits for any toast, then returns the latest, so a second toast already shown wins.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
