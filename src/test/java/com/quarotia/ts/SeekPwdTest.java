package com.quarotia.ts;

import static com.quarotia.ts.RegisterTest.answer;
import static com.quarotia.ts.RegisterTest.text;
import static com.quarotia.ts.RegisterTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10: reset the password, then only the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class SeekPwdTest {

	@Before
	public void startServer() {
		TestServer.get();
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		TestServer.signUp("13900040011", "old11");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainMenuTest.tap(home, "login");
		ActivityController<Login> login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup();
		MainMenuTest.tap(login.get(), "wangjipwd");
		SeekPwd seek = TestServer.nextScreen(login.get(), SeekPwd.class);

		assertEquals("请输入手机号码", toast(seek, "getCode"));
		assertEquals("请输入手机号码", toast(seek, "submit"));
		text(seek, R.id.edPhone, "13900040012");
		assertEquals("该手机号未注册", answer(seek, "getCode"));
		assertTrue(ShadowToast.showedToast("验证码获取失败"));
		text(seek, R.id.edPhone, "13900040011");
		assertEquals("你还没有获取验证码", toast(seek, "submit"));
		assertEquals("验证码获取成功,请耐心等待手机短信", answer(seek, "getCode"));
		assertEquals("请输入验证码", toast(seek, "submit"));
		text(seek, R.id.edCode, "x");
		assertEquals("验证码错误", toast(seek, "submit"));
		text(seek, R.id.edCode, (String) ReflectionHelpers.getField(seek, "code")); // the text message's code
		assertEquals("请输入新密码", toast(seek, "submit"));
		text(seek, R.id.edNewPwd, "new11");
		assertEquals("恭喜你密码修改成功", answer(seek, "submit"));
		assertTrue(seek.isFinishing());

		login.pause().resume();
		LoginTest.type(login.get(), "13900040011", "old11");
		assertEquals("手机号或密码错误", answer(login.get(), "login"));
		LoginTest.type(login.get(), "13900040011", "new11");
		assertEquals("登录成功", answer(login.get(), "login"));
	}
}
