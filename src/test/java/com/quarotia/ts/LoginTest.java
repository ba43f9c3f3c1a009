/*
 * Tests the login screen opened from the side menu. The first test checks the empty-field toasts,
 * then that the number is looked up with the chosen country code. Login fails under +86 and
 * succeeds only after +852 is picked, saving the phone and password and showing the nickname on
 * the home screen after resume. The second test logs in with each third-party button in turn. It
 * checks that each gets its own account and login type, that repeating one returns the same
 * account, and that a new start logs in again from the kept data.
 */
package com.quarotia.ts;

import static com.quarotia.ts.RegisterTest.answer;
import static com.quarotia.ts.TestServer.editText;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login by phone and password with the country code, and third-party login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void loginWithCountryCodeKeepsUserAndSavesPhone() {
		// The account is signed up with 852 in front of the digits, so the same digits under +86
		// match no account.
		TestServer.signUp("85213900040007", "pw7");
		ActivityController<MainActivity> home = TestServer.startHome();
		Login login = openLogin(home.get());
		type(login, "", "");
		MainMenuTest.tap(login, "login");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, "13900040007", "");
		MainMenuTest.tap(login, "login");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		// +86: the server knows no 13900040007
		type(login, "13900040007", "pw7");
		// answer taps the button and returns the server's message, and a failed login also shows
		// the login-failed toast.
		assertEquals("手机号或密码错误", answer(login, "login"));
		assertTrue(ShadowToast.showedToast("登录失败"));
		// Row 1 of the country popup is +852.
		pickZone(login, R.id.logincou, 1);
		assertEquals("+852", text(login, R.id.tvtlog));
		type(login, "13900040007", "bad");
		assertEquals("手机号或密码错误", answer(login, "login"));
		assertTrue(ShadowToast.showedToast("登录失败"));
		type(login, "13900040007", "pw7");
		assertEquals("登录成功", answer(login, "login"));
		// A successful login finishes the Login screen.
		assertTrue(login.isFinishing());
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("13900040007", SPUtils.get(app, "phone", ""));
		assertEquals("pw7", SPUtils.get(app, "pswd", ""));

		// Resuming makes the side menu show the login user's nickname.
		home.pause().resume();
		String nick = ApplicationManager.getInstance().getLoginUser().nickname;
		assertEquals(nick, text(home.get(), R.id.tv1));
	}

	@Test
	public void thirdPartyLoginsKeepOneAccountPerPlatform() {
		MainActivity home = TestServer.startHome().get();
		Context app = RuntimeEnvironment.getApplication();
		int[] ids = new int[3];
		String[] buttons = { "weixiLogin", "sinaLogin", "qqLogin" };
		for (int i = 0; i < 3; i++) {
			// Clearing the user before each tap makes the wait below see only the new login.
			ApplicationManager.getInstance().setUser(null);
			MainMenuTest.tap(openLogin(home), buttons[i]);
			TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
			ids[i] = ApplicationManager.getInstance().getLoginUser().id;
			assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
			// The login types follow the button order: 10002, 10003 and 10004.
			assertEquals(String.valueOf(10002 + i), SPUtils.get(app, "loginType", ""));
		}
		// Only neighbouring logins are compared; ids[0] and ids[2] are not.
		assertNotEquals(ids[0], ids[1]);
		assertNotEquals(ids[1], ids[2]);
		// signed in already: the same WeChat account again
		ApplicationManager.getInstance().setUser(null);
		MainMenuTest.tap(openLogin(home), "weixiLogin");
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		assertEquals(ids[0], ApplicationManager.getInstance().getLoginUser().id);

		// the next start logs in by the kept openId and type
		ApplicationManager.getInstance().setUser(null);
		// The last third-party login was the first button's, so the new start brings back that
		// account.
		TestServer.startHome();
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		assertEquals(ids[0], ApplicationManager.getInstance().getLoginUser().id);
	}

	/** Taps the name in the side menu and starts the Login screen it opens. */
	static Login openLogin(MainActivity home) {
		MainMenuTest.tap(home, "login");
		return nextScreen(home, Login.class);
	}

	static void type(Login login, String phone, String pwd) {
		editText(login, R.id.edUserName).setText(phone);
		editText(login, R.id.edPwd).setText(pwd);
	}

	/** Opens the country popup with its button, picks row, closes it. */
	static void pickZone(Activity screen, int button, int row) {
		screen.findViewById(button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.lvcount);
		// Clicking the row with its own view acts as a tap, and the confirm button then closes the
		// popup.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		popup.getContentView().findViewById(R.id.btncouncom).performClick();
		assertTrue(!popup.isShowing());
	}
}
