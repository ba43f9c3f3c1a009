/*
 * Drives the password-reset flow through Robolectric against TourServer. forgotPassword walks from
 * the home menu to Login and then to SeekPwd, and each test fills SeekPwd's fields one at a time,
 * checking the toast or server answer each step gives. The first test checks the local checks in
 * order (phone, code requested, code, new password) before the server judges the code. It then
 * returns to the Login screen, which is still open, and shows that only the new password logs in.
 * The second test resets a seeded account, logs in, and reads that account's seeded order counters
 * and reviews.
 */
package com.quarotia.ts;

import static com.quarotia.ts.RegisterTest.answer;
import static com.quarotia.ts.RegisterTest.text;
import static com.quarotia.ts.RegisterTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Reset the password, then only the new one logs in; also for an account of the seed data. */
@RunWith(RobolectricTestRunner.class)
public class SeekPwdTest extends AppTest {

	/** Opens Login from the home screen's menu and taps its 忘记密码, which starts SeekPwd. */
	private static ActivityController<Login> forgotPassword(MainActivity home) {
		MainMenuTest.tap(home, "login");
		// The controller is returned rather than the activity, so the first test can pause and
		// resume Login after SeekPwd finishes.
		ActivityController<Login> login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup();
		MainMenuTest.tap(login.get(), "wangjipwd");
		return login;
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		// The account is registered straight on the server, so the reset starts from a known old
		// password.
		TestServer.signUp("13900040011", "old11");
		ActivityController<Login> login = forgotPassword(TestServer.startHome().get());
		SeekPwd seek = TestServer.nextScreen(login.get(), SeekPwd.class);

		assertEquals("请输入手机号码", toast(seek, "getCode"));
		assertEquals("请输入手机号码", toast(seek, "submit"));
		text(seek, R.id.edPhone, "13900040012");
		// For a number the server doesn't know, the reply comes back and the screen also toasts a
		// failure, which the next line checks.
		assertEquals("该手机号未注册", answer(seek, "getCode"));
		assertTrue(ShadowToast.showedToast("验证码获取失败"));
		text(seek, R.id.edPhone, "13900040011");
		// A registered number is typed but no code has been requested, so submit is refused before
		// any request is made.
		assertEquals("你还没有获取验证码", toast(seek, "submit"));
		assertEquals("验证码获取成功,请耐心等待手机短信", answer(seek, "getCode"));
		assertEquals("请输入验证码", toast(seek, "submit"));
		text(seek, R.id.edCode, "x");
		assertEquals("请输入新密码", toast(seek, "submit"));
		text(seek, R.id.edNewPwd, "new11");
		// The placeholder code x passes every local check, so only the server can reject it.
		assertEquals("验证码错误", answer(seek, "submit")); // the server checks the code
		text(seek, R.id.edCode, TestServer.get().sentCode("13900040011")); // the text message's code
		assertEquals("恭喜你密码修改成功", answer(seek, "submit"));
		assertTrue(seek.isFinishing());

		// Pausing and resuming brings Login back once SeekPwd has finished; the two logins that
		// follow show the old password refused and the new one accepted.
		login.pause().resume();
		LoginTest.type(login.get(), "13900040011", "old11");
		assertEquals("手机号或密码错误", answer(login.get(), "login"));
		LoginTest.type(login.get(), "13900040011", "new11");
		assertEquals("登录成功", answer(login.get(), "login"));
	}

	@Test
	public void seededGuideSetsAPasswordLogsInAndSeesOwnOrdersAndReviews() {
		MainActivity home = TestServer.startHome().get();
		Login login = forgotPassword(home).get();
		SeekPwd seek = TestServer.nextScreen(login, SeekPwd.class);
		text(seek, R.id.edPhone, "13800000001"); // 李明 in stubs/server/data.json
		assertEquals("验证码获取成功,请耐心等待手机短信", answer(seek, "getCode"));
		text(seek, R.id.edCode, TestServer.get().sentCode("13800000001"));
		text(seek, R.id.edNewPwd, "li0001");
		assertEquals("恭喜你密码修改成功", answer(seek, "submit"));
		LoginTest.type(login, "13800000001", "li0001");
		assertEquals("登录成功", answer(login, "login"));

		// Switches the home screen's user type before its order entry is used.
		TestServer.changeUserType(home);
		AffirmOrderActivityTest.click(home, "我的订单");
		WhoText3 hub = TestServer.nextScreen(home);
		// The counters fill in asynchronously, so the test waits until the two buttons read 6 and
		// 4.
		TestServer.waitFor(() -> "6 4".equals(TestServer.texts(hub, R.id.btnAllOrder, R.id.btndiscuss))); // the seeded orders
		hub.findViewById(R.id.btndiscuss).performClick();
		Disscuss1 reviews = TestServer.nextScreen(hub);
		ListView rows = (ListView) reviews.findViewById(R.id.backOrderListView);
		// The review list is also filled asynchronously; the wait expects 5 + 2 adapter positions
		// before row 1 is read.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 5 + 2);
		assertEquals("讲解生动，路线安排得好。", TestServer.rowText(rows, 1, R.id.tvEalMsg));
	}
}
