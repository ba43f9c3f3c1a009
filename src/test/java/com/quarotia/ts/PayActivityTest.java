/*
 * Follows payment of an unpaid order. The detail screen's pay button opens PayActivity, a channel
 * is picked from a dialog, and the payment screen it starts for a result is run with an outcome
 * preset on PaymentActivity. That result is then fed back to PayActivity. The order's server
 * status is read at the end: 1 after success, 0 after cancel.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Order detail "去付款" -> PayActivity's channels -> getCharge -> the Ping++ stand-in -> result. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends AppTest {

	@Test
	public void successMarksTheOrderPaid() throws Exception {
		String[] g = guide("13900060011"), t = account("13900060012");
		String id = order(t, g);
		TestServer.startLoggedIn("13900060012", PWD);
		PayActivity pay = payScreen(id);
		// The amount comes from the order made by order(), shown with one decimal.
		assertEquals("支付金额：￥100.0", text(pay, R.id.tvMoney));
		PaymentActivity.setNextResult("success");
		// The charge handed to the payment screen names the channel; dialog item 0 gives "8881".
		assertEquals("8881", pay(pay, 0).getString("channel"));
		TestServer.waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// On success PayActivity finishes and opens the order detail, which then shows the paid
		// title.
		Paidorder2 detail = nextScreen(pay);
		TestServer.waitFor(() -> "已付款订单详情".equals(text(detail, R.id.fukuanTitleText)));
		assertEquals(1, postInSession(t[1], "myOrder/orderDetail.json", "orderId", id).getJSONObject("info").getInt("status"));
	}

	@Test
	public void failStaysAndCancelLeavesTheOrderUnpaid() throws Exception {
		String[] g = guide("13900060013"), t = account("13900060014");
		String id = order(t, g);
		TestServer.startLoggedIn("13900060014", PWD);
		PayActivity pay = payScreen(id);
		PaymentActivity.setNextResult("fail");
		// A failing outcome leaves the order unpaid and PayActivity open, so the same screen is
		// reused for the next attempts.
		pay(pay, 1);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		// paid, but the report of it can't reach the server: told, and the screen stays
		PaymentActivity.setNextResult("success");
		// The failing endpoint lasts only for the try block, so the cancel below reaches a working
		// server.
		try (AutoCloseable down = TestServer.failing("paySuccessByPhone")) {
			pay(pay, 0);
		}
		assertEquals("支付结果提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		// the stand-in answers "cancel" when nothing was set
		assertEquals("8882", pay(pay, 1).getString("channel"));
		assertEquals("你已取消支付", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		// Cancel also closes PayActivity and opens the detail, still under the unpaid title.
		Paidorder2 detail = nextScreen(pay);
		TestServer.waitFor(() -> "待付款订单详情".equals(text(detail, R.id.fukuanTitleText)));
		assertEquals(0, postInSession(t[1], "myOrder/orderDetail.json", "orderId", id).getJSONObject("info").getInt("status"));
	}

	/** The unpaid order's detail screen, "去付款". */
	private static PayActivity payScreen(String orderId) {
		Paidorder2 detail = Robolectric.buildActivity(Paidorder2.class,
				new Intent().putExtra("orderId", Integer.parseInt(orderId))).setup().get();
		// The right button reads 去付款 only once an unpaid order's detail has loaded, so the tap
		// waits for it.
		TestServer.waitFor(() -> "去付款".equals(text(detail, R.id.btnOrderRight)));
		detail.findViewById(R.id.btnOrderRight).performClick();
		return nextScreen(detail);
	}

	/** Taps pay, picks a channel, runs the payment screen it starts and hands its result back; returns the charge. */
	private static JSONObject pay(PayActivity pay, int channel) throws Exception {
		click(pay, "去支付");
		// Items are picked by position in the channel dialog, so the index chooses the channel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(channel);
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		IntentForResult[] started = new IntentForResult[1];
		// started through the manifest alias of the payment screen
		TestServer.waitFor(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(pay.getPackageName() + ".wxapi.WXPayEntryActivity"));
		Intent i = started[0].intent;
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
		// The payment screen finishes during setup with the preset result, which is read from its
		// shadow and delivered by hand.
		shadowOf(pay).receiveResult(i, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		// A condition that is already true just lets pending work run, so the result's toast and
		// server call can land.
		TestServer.waitFor(() -> true);
		// The returned JSON is the charge the app sent, under the payment library's extra key.
		return new JSONObject(i.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
	}
}
