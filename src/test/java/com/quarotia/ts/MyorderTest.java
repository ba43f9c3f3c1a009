/*
 * Drives "我的订单" from the side menu into WhoText3 and from its count buttons into Myorder lists,
 * using the account and order helpers of AffirmOrderActivityTest. The tourist test makes seven
 * orders and cancels one. It checks the hub counts, paging by five, and deleting cancelled orders
 * both with a single page and after a second page was loaded. The guide test checks the sections
 * the guide face shows and the detail screen of a paid order. Each list holds two rows besides the
 * orders, and the first order is at position 1.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.loadMore;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.rowText;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Side menu "我的订单" -> WhoText3 (counts, sections by face) -> Myorder lists, paging, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyorderTest extends AppTest {

	@Test
	public void touristCountsListsPagesAndDeletes() {
		// t[1] is the tourist's session, passed to postInSession for the cancel and count calls.
		String[] g = guide("13900060021"), t = account("13900060022");
		for (int i = 0; i < 6; i++) {
			order(t, g);
		}
		// The seventh order is cancelled, so the hub shows 6 waiting, 1 cancelled and 7 in all.
		postInSession(t[1], "operateOrder/cancelOrder.json", "orderId", order(t, g));
		MainActivity main = TestServer.startLoggedIn("13900060022", PWD);
		click(main, "我的订单");
		WhoText3 hub = nextScreen(main);
		TestServer.waitFor(() -> "6".equals(text(hub, R.id.btnDaiorder)));
		assertEquals("1 7", text(hub, R.id.btncancel) + " " + text(hub, R.id.btnAllOrder));
		// On the tourist face the section for reviews is hidden.
		assertEquals(View.GONE, hub.findViewById(R.id.layoutDiscuss).getVisibility());

		hub.findViewById(R.id.btnDaiorder).performClick();
		Myorder waiting = nextScreen(hub);
		assertEquals("待付款的订单", text(waiting, R.id.titletext));
		ListView rows = (ListView) waiting.findViewById(R.id.orderListView);
		// A page holds five orders, so five plus the two extra rows make 7; loading more adds the
		// sixth, making 8.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 5 + 2);
		assertEquals("待完成", rowText(rows, 1, R.id.tvState));
		loadMore(rows);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 6 + 2);

		hub.findViewById(R.id.btncancel).performClick();
		Myorder cancelled = nextScreen(hub);
		ListView gone = (ListView) cancelled.findViewById(R.id.orderListView);
		TestServer.waitFor(() -> gone.getAdapter().getCount() == 1 + 2);
		assertEquals("已取消", rowText(gone, 1, R.id.tvState));
		// Deleting the only cancelled order shows the empty layout, and the server's cancelCount
		// drops to 0.
		gone.getAdapter().getView(1, null, gone).findViewById(R.id.ivCancel).performClick();
		TestServer.waitFor(() -> cancelled.findViewById(R.id.layoutNoOrderList).getVisibility() == View.VISIBLE);
		assertEquals("订单删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, postInSession(t[1], "myOrder/orderInfo.json", "type", "0").optJSONObject("info").optInt("cancelCount"));
		// six cancelled orders, the second page loaded, one deleted: the other five stay
		for (int i = 0; i < 6; i++) {
			postInSession(t[1], "operateOrder/cancelOrder.json", "orderId", order(t, g));
		}
		hub.findViewById(R.id.btncancel).performClick();
		ListView six = (ListView) nextScreen(hub).findViewById(R.id.orderListView);
		// Six cancelled orders again fill one page of five, and loadMore brings the sixth.
		TestServer.waitFor(() -> six.getAdapter().getCount() == 5 + 2);
		loadMore(six);
		TestServer.waitFor(() -> six.getAdapter().getCount() == 6 + 2);
		six.getAdapter().getView(1, null, six).findViewById(R.id.ivCancel).performClick();
		// Waits for any change in the row count, then requires exactly five orders plus two rows:
		// the deleted one is gone, and the other five stay.
		TestServer.waitFor(() -> six.getAdapter().getCount() != 6 + 2);
		assertEquals(5 + 2, six.getAdapter().getCount());
	}

	@Test
	public void guideFaceShowsThePaidOrders() {
		String[] g = guide("13900060023"), t = account("13900060024");
		paid(t, g);
		MainActivity main = guideFace("13900060023");
		click(main, "我的订单");
		WhoText3 hub = nextScreen(main);
		TestServer.waitFor(() -> "1".equals(text(hub, R.id.btnYifuorder)));
		// On the guide face the waiting-payment section is hidden and the reviews section is
		// shown.
		assertEquals(View.GONE, hub.findViewById(R.id.layoutDaiOrder).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.layoutDiscuss).getVisibility());
		hub.findViewById(R.id.btnYifuorder).performClick();
		Myorder paid = nextScreen(hub);
		ListView rows = (ListView) paid.findViewById(R.id.orderListView);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);
		assertEquals("已付款", rowText(rows, 1, R.id.tvState));
		// The row's detail button opens Paidorder2, which titles itself as a paid order's detail
		// once loaded.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnOrderDetail).performClick();
		Paidorder2 detail = nextScreen(paid);
		TestServer.waitFor(() -> "已付款订单详情".equals(text(detail, R.id.fukuanTitleText)));
	}

	/** Logs in and switches the home screen to the guide face ("我是游客" -> "我是地主"). */
	static MainActivity guideFace(String phone) {
		// Logs in with the shared PWD, then changeUserType flips the home screen; the label must
		// read the guide face's text afterwards.
		MainActivity main = TestServer.startLoggedIn(phone, PWD);
		changeUserType(main);
		assertEquals("我是地主", text(main, R.id.tvUserType));
		return main;
	}
}
