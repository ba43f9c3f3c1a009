/*
 * Starts the app from a saved openId and loginType with no phone, and the server turns this into a
 * logged-in user. The test then walks Bingphone's checks in order: missing phone, no code
 * requested, missing code, wrong code, an unknown session, and finally the code the server sent.
 * After binding, every PHONE_ONLY menu entry must open its own screen.
 */
package com.quarotia.ts;

import static com.quarotia.ts.RegisterTest.answer;
import static com.quarotia.ts.RegisterTest.text;
import static com.quarotia.ts.RegisterTest.toast;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.PopupWindow;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An account without a phone binds one (Bingphone, Bangphones); then the phone-only entries open. */
@RunWith(RobolectricTestRunner.class)
public class BingphoneTest extends AppTest {

	@Test
	public void bindPhoneThenPhoneOnlyEntriesOpenTheirScreens() {
		Context app = RuntimeEnvironment.getApplication();
		SPUtils.put(app, "openId", "wb-13900040013");
		SPUtils.put(app, "loginType", "10003");
		MainActivity home = TestServer.startHome().get();
		// Login finishes asynchronously after start, so menu taps wait until a user is set.
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		// Without a phone, the oder entry leads to Bingphone.
		MainMenuTest.tap(home, "oder");
		Bingphone bind = nextScreen(home, Bingphone.class);

		assertEquals("请输入手机号码", toast(bind, "getCode"));
		assertEquals("请输入手机号码", toast(bind, "bind"));
		text(bind, R.id.edBindPhone, "13900040013");
		// Binding requires a requested code before it looks at the code field.
		assertEquals("你还没有获取验证码", toast(bind, "bind"));
		assertEquals("验证码获取成功,请耐心等待手机短信", answer(bind, "getCode"));
		assertEquals("请输入验证码", toast(bind, "bind"));
		text(bind, R.id.edBindCode, "x");
		assertEquals("绑定失败", answer(bind, "bind"));
		assertTrue(ShadowToast.showedToast("验证码错误")); // the server checks the code
		// Besides the failure toast, a popup with retry advice opens; dismissing it keeps the next
		// popup the latest one.
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(MainMenuTest.shows(hint.getContentView(), "验证失败，请检查验证码后重试"));
		hint.dismiss();
		text(bind, R.id.edBindCode, TestServer.get().sentCode("13900040013")); // the text message's code

		// a session the server no longer knows
		String session = (String) SPUtils.get(app, "jsessionid", "");
		// An unknown session makes the server demand a login, and the real session is restored
		// afterwards.
		SPUtils.put(app, "jsessionid", "expired");
		assertEquals("绑定失败", answer(bind, "bind"));
		assertTrue(ShadowToast.showedToast("请先登录"));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		SPUtils.put(app, "jsessionid", session);
		assertEquals("绑定成功", answer(bind, "bind"));
		// A successful bind saves the phone both locally and on the server.
		assertEquals("13900040013", SPUtils.get(app, "phone", ""));
		assertEquals("13900040013", postInSession(session, "userInfo/getInfo.json").optJSONObject("info").optString("phone"));
		Bangphones done = nextScreen(bind, Bangphones.class);
		assertTrue(MainMenuTest.shows(done.getWindow().getDecorView(), "手机绑定成功"));
		MainMenuTest.tap(done, "fanhui");
		// Returning from Bangphones also closes Bingphone, leaving home on top.
		assertTrue(done.isFinishing() && bind.isFinishing());

		Class<?>[] screens = { WhoText3.class, IdentityAC.class, Myservice.class, Inland.class, MyIncome.class,
				Mypingjia.class, Alipay.class };
		// PHONE_ONLY lists the menu entries in the same order as screens, and each entry must now
		// open its screen instead of Bingphone.
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i], MainMenuTest.opened(home, MainMenuTest.PHONE_ONLY[i]));
		}
	}
}
