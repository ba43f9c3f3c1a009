/*
 * Drives the payout account screen from start to finish. A new account becomes a guide through
 * changeUserType, binds an Alipay account and reopens the screen to see it prefilled. It then
 * switches to WeChat, binds again, and checks the stored card through a direct server call.
 */
package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.editText;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.popupContent;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.quarotia.ts.tool.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The payout account (Alipay screen): Alipay, then WeChat, each saved and prefilled on reopening. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest extends AppTest {

	@Test
	public void alipayThenWechatAccountIsBoundAndPrefilled() throws Exception {
		TestServer.signUp("13900070601", "pw0601");
		MainActivity main = TestServer.startLoggedIn("13900070601", "pw0601");
		// The session id saved at login lets the test query the server as this user later.
		String session = (String) SPUtils.get(main, "jsessionid", "");
		changeUserType(main);

		final Alipay pay = open(main);
		// An account with nothing bound gets this toast when the screen opens.
		TestServer.waitFor(() -> "未绑定收款账号,无法进行交易, 请绑定".equals(ShadowToast.getTextOfLatestToast()));
		tap(pay, "绑定");
		// Validation checks the name before the account and reports one missing field at a time.
		assertEquals("请输入支付宝姓名", ShadowToast.getTextOfLatestToast());
		editText(pay, R.id.etBindName).setText("王五");
		tap(pay, "绑定");
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		editText(pay, R.id.etBindNum).setText("wang@example.com");
		tap(pay, "绑定");
		TestServer.waitFor(() -> pay.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		final Alipay again = open(main);
		TestServer.waitFor(() -> texts(again, R.id.etBindNum).equals("wang@example.com"));
		assertEquals("王五 绑定我的支付宝", texts(again, R.id.etBindName, R.id.bang));

		// switch to WeChat: only the account is asked
		again.findViewById(R.id.pup_btn).performClick();
		// wix in the chooser popup selects WeChat, which hides the name row wxname.
		popupContent().findViewById(R.id.wix).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.wxname).getVisibility());
		// Clearing the prefilled Alipay account shows that the empty check also runs for WeChat.
		editText(again, R.id.etBindNum).setText("");
		tap(again, "绑定");
		assertEquals("请输入微信账号", ShadowToast.getTextOfLatestToast());
		editText(again, R.id.etBindNum).setText("wx_wang");
		tap(again, "绑定");
		TestServer.waitFor(() -> again.isFinishing());
		JSONObject card = postInSession(session, "payment/cardDetail.json").getJSONObject("info");
		// Type 2 marks a WeChat card, and the account is stored exactly as typed.
		assertEquals("2 wx_wang", card.getInt("type") + " " + card.getString("account"));

		final Alipay wechat = open(main);
		TestServer.waitFor(() -> texts(wechat, R.id.etBindNum).equals("wx_wang"));
		// Reopening restores the WeChat mode, with its label and the name row hidden.
		assertEquals("绑定到我的微信", texts(wechat, R.id.bang));
		assertEquals(View.GONE, wechat.findViewById(R.id.wxname).getVisibility());
	}

	private static Alipay open(MainActivity main) {
		tap(main, "收款账户");
		// The menu row is found by its visible text through GuideFaceTest.tap.
		return nextScreen(main, Alipay.class);
	}
}
