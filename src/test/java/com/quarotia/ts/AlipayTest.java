package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J32: the payout account (Alipay screen): Alipay, then WeChat, each saved and prefilled on reopening. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

	@Test
	public void alipayThenWechatAccountIsBoundAndPrefilled() throws Exception {
		TestServer.signUp("13900070601", "pw0601");
		MainActivity main = TestServer.startLoggedIn("13900070601", "pw0601");
		String session = (String) SPUtils.get(main, "jsessionid", "");
		main.findViewById(R.id.tvUserType).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		final Alipay pay = open(main);
		TestServer.waitFor(() -> "未绑定收款账号,无法进行交易, 请绑定".equals(ShadowToast.getTextOfLatestToast()));
		tap(pay.getWindow().getDecorView(), "绑定");
		assertEquals("请输入支付宝姓名", ShadowToast.getTextOfLatestToast());
		edit(pay, R.id.etBindName).setText("王五");
		tap(pay.getWindow().getDecorView(), "绑定");
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		edit(pay, R.id.etBindNum).setText("wang@example.com");
		tap(pay.getWindow().getDecorView(), "绑定");
		TestServer.waitFor(() -> pay.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		final Alipay again = open(main);
		TestServer.waitFor(() -> edit(again, R.id.etBindNum).getText().toString().equals("wang@example.com"));
		assertEquals("王五", edit(again, R.id.etBindName).getText().toString());
		assertEquals("绑定我的支付宝", ((TextView) again.findViewById(R.id.bang)).getText().toString());

		// switch to WeChat: only the account is asked
		again.findViewById(R.id.pup_btn).performClick();
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "绑定微信");
		assertEquals(View.GONE, again.findViewById(R.id.wxname).getVisibility());
		edit(again, R.id.etBindNum).setText("");
		tap(again.getWindow().getDecorView(), "绑定");
		assertEquals("请输入微信账号", ShadowToast.getTextOfLatestToast());
		edit(again, R.id.etBindNum).setText("wx_wang");
		tap(again.getWindow().getDecorView(), "绑定");
		TestServer.waitFor(() -> again.isFinishing());
		JSONObject card = TestServer.post("payment/cardDetail.json;jsessionid=" + session).getJSONObject("info");
		assertEquals("2 wx_wang", card.getInt("type") + " " + card.getString("account"));

		final Alipay wechat = open(main);
		TestServer.waitFor(() -> edit(wechat, R.id.etBindNum).getText().toString().equals("wx_wang"));
		assertEquals("绑定到我的微信", ((TextView) wechat.findViewById(R.id.bang)).getText().toString());
		assertEquals(View.GONE, wechat.findViewById(R.id.wxname).getVisibility());
	}

	private static Alipay open(MainActivity main) {
		tap(main.getWindow().getDecorView(), "收款账户");
		return Robolectric.buildActivity(Alipay.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Clicks the first view showing exactly this text that is clickable or has a clickable parent. */
	private static void tap(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			for (View p = v; p != null && ((TextView) v).getText().toString().equals(label); p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.isClickable()) {
					p.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no " + label);
	}
}
