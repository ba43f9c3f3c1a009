/*
 * Checks the order detail screen for each order status from both sides of an order: which buttons
 * show, their labels, and the screen or server change each one causes. Accounts and orders are
 * made directly through the server helpers, whose arrays carry the user id first and the session
 * second. The app is then logged in as one side, and the detail screen is opened per order and
 * waited on until its title shows the status.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The order detail (Paidorder2): each status's buttons, from the tourist face and the guide face. */
@RunWith(RobolectricTestRunner.class)
public class Paidorder2Test extends AppTest {

	@Test
	public void guideFinishesThePaidOrderThenRepliesFromTheDetail() {
		String[] g = guide("13900060031"), t = account("13900060032");
		String id = paid(t, g);
		MyorderTest.guideFace("13900060031");
		Paidorder2 d = detail(id, "已付款订单详情");
		assertEquals("游客名称:用户" + t[0] + " 13900060032", text(d, R.id.tvGuideName) + " " + text(d, R.id.tvPhone));
		// On the guide face the left button opens the tourist's Master page, keyed by the
		// tourist's id as an int extra.
		assertEquals(t[0], opens(d, R.id.btnOrderleft, "查看小主", Master.class).getIntExtra("userId", 0) + "");
		d.findViewById(R.id.btnOrderRight).performClick();
		// The right button finishes the service; the screen closes once the server has answered,
		// after which the server reports status 2.
		TestServer.waitFor(d::isFinishing);
		assertEquals("成功,游客回复之后就可以进行回评了!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, postInSession(t[1], "myOrder/orderDetail.json", "orderId", id).optJSONObject("info").optInt("status"));

		postInSession(t[1], "operateOrder/evaluate.json", "orderId", id, "score", "5", "isPraise", "1", "evaluation", "很好");
		Paidorder2 evaluated = detail(id, "待回评订单详情");
		// Reply_comment gets the order id as a string extra, while Master and Sendpingjia take
		// ints.
		assertEquals(id, opens(evaluated, R.id.btnOrderleft, "回复评论", Reply_comment.class).getStringExtra("orderId"));
	}

	@Test
	public void touristButtonsForEachStatus() {
		String[] g = guide("13900060033"), t = account("13900060034");
		// Four orders between the same pair: one left unpaid and three paid. done and replied are
		// then finished by the guide, and replied is also evaluated and answered, so each order
		// reaches a different title.
		String unpaid = order(t, g), paid = paid(t, g), done = paid(t, g), replied = paid(t, g);
		for (String id : new String[] { done, replied }) {
			postInSession(g[1], "operateOrder/finishService.json", "orderId", id);
		}
		postInSession(t[1], "operateOrder/evaluate.json", "orderId", replied, "score", "3", "evaluation", "还行");
		postInSession(g[1], "evaluate/reply.json", "orderId", replied, "reply", "谢谢");
		// From here on the app runs as the tourist.
		TestServer.startLoggedIn("13900060034", PWD);

		Paidorder2 d = detail(unpaid, "待付款订单详情");
		assertEquals("地主:用户" + g[0], text(d, R.id.tvGuideName));
		assertEquals(g[0], opens(d, R.id.btnCall, "查看地主", Looktour.class).getIntExtra("guideId", 0) + "");
		assertEquals("取消订单", text(d, R.id.btnOrderleft));
		d.findViewById(R.id.btnOrderleft).performClick();
		TestServer.waitFor(d::isFinishing);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		Paidorder2 cancelled = detail(unpaid, "已取消订单详情");
		// Once the order is cancelled, the guide button is hidden.
		assertEquals(View.GONE, cancelled.findViewById(R.id.btnCall).getVisibility());

		d = detail(paid, "已付款订单详情");
		assertEquals(View.GONE, d.findViewById(R.id.btnOrderRight).getVisibility());
		assertEquals("申请退款", text(d, R.id.btnOrderleft));
		d.findViewById(R.id.btnOrderleft).performClick();
		// The refund button opens a popup rather than a screen, found as the application's latest
		// popup window; btnhl closes it.
		PopupWindow refund = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(refund.isShowing());
		refund.getContentView().findViewById(R.id.btnhl).performClick();
		assertFalse(refund.isShowing());
		assertEquals("拨号", text(d, R.id.btnCall));
		d.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// On a paid order btnCall becomes a dial button for the guide's own phone number.
		assertEquals(Intent.ACTION_DIAL + " tel:13900060033", dial.getAction() + " " + dial.getDataString());

		assertEquals(done, opens(detail(done, "待评价订单详情"), R.id.btnOrderleft, "评价伴游", Sendpingjia.class)
				.getIntExtra("orderId", 0) + "");
		// On the tourist face 查看小主 opens Master with the guide's id.
		assertEquals(g[0], opens(detail(replied, "已完成订单详情"), R.id.btnOrderleft, "查看小主", Master.class)
				.getIntExtra("userId", 0) + "");
	}

	/** The detail screen as Myorder's "查看详情" opens it, once the server's answer has set the title. */
	static Paidorder2 detail(String orderId, String title) {
		// The order id arrives as a string from the server helpers and is passed as an int extra;
		// an id that is not numeric throws here.
		Paidorder2 d = Robolectric.buildActivity(Paidorder2.class,
				new Intent().putExtra("orderId", Integer.parseInt(orderId))).setup().get();
		// The title is set only after the server's answer, so waiting on it also waits for the
		// buttons to take their labels.
		TestServer.waitFor(() -> title.equals(text(d, R.id.fukuanTitleText)));
		return d;
	}

	/** Taps the button showing the label; returns the intent of the screen it starts. */
	private static Intent opens(Paidorder2 d, int button, String label, Class<?> screen) {
		// Checking the label first catches a status that puts a different button in the same
		// place.
		assertEquals(label, text(d, button));
		d.findViewById(button).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}
}
