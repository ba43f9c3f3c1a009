/*
 * Builds six finished and evaluated orders between one guide and one tourist, with a reply on the
 * sixth, then checks the guide's review lists. These are Disscuss1, reached from the order hub's
 * count of reviews awaiting reply, Mypingjia from the menu, and Mypingjia opened with isOrder,
 * which leaves replied reviews out. Lists show newest first, five reviews a page, and each adapter
 * holds two entries beyond the reviews, with the first review at position 1.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.loadMore;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reviews a guide received, from the order hub (Disscuss1, 50001) and the menu (Mypingjia, 50002), replies, paging. */
@RunWith(RobolectricTestRunner.class)
public class ReviewListsTest extends AppTest {

	@Test
	public void reviewsAndRepliesPageInBothLists() {
		String[] g = guide("13900060051"), t = account("13900060052");
		// Seven slots so that order i sits at index i; index 0 stays null.
		String[] orders = new String[7];
		for (int i = 1; i <= 6; i++) {
			orders[i] = paid(t, g);
			postInSession(g[1], "operateOrder/finishService.json", "orderId", orders[i]);
			postInSession(t[1], "operateOrder/evaluate.json", "orderId", orders[i], "score", "5", "evaluation", "第" + i + "次");
		}
		postInSession(g[1], "evaluate/reply.json", "orderId", orders[6], "reply", "谢谢");

		MainActivity main = MyorderTest.guideFace("13900060051");
		click(main, "我的订单");
		WhoText3 hub = nextScreen(main);
		// Six reviews less the one already answered leave five awaiting a reply.
		TestServer.waitFor(() -> text(hub, R.id.btndiscuss).equals("5")); // awaiting the reply
		hub.findViewById(R.id.btndiscuss).performClick();
		ActivityController<Disscuss1> fromHub = Robolectric.buildActivity(Disscuss1.class, shadowOf(hub).getNextStartedActivity())
				.setup();
		ListView rows = (ListView) fromHub.get().findViewById(R.id.backOrderListView);
		// The first page holds five reviews, plus the two extra entries.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 5 + 2);
		View row = rows.getAdapter().getView(1, null, rows);
		// Position 1 is the newest review, the sixth, whose reply shows and whose reply button is
		// hidden.
		assertEquals("第6次 谢谢", text(row, R.id.tvEalMsg) + " " + text(row, R.id.tvEalReply));
		assertEquals(View.GONE, row.findViewById(R.id.btnReplyComment).getVisibility());
		row.findViewById(R.id.btnLookOrder).performClick();
		Intent order = shadowOf(fromHub.get()).getNextStartedActivity();
		// The order button passes the order id and a status; for the answered order that status is
		// 6.
		assertEquals(orders[6] + " 6", order.getIntExtra("orderId", 0) + " " + order.getIntExtra("status", 0));
		// 回复评论 on the review of the fifth order
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.btnReplyComment).performClick();
		Reply_comment replying = nextScreen(fromHub.get());
		assertEquals(orders[5], replying.getIntent().getStringExtra("orderId"));
		((TextView) replying.findViewById(R.id.edReplyInfo)).setText("好的");
		assertEquals("回复成功", RegisterTest.answer(replying, "reply"));
		// Pausing and resuming reloads the list, so the new reply appears on the fifth order's row
		// at position 2.
		fromHub.pause().resume();
		TestServer.waitFor(() -> "好的".equals(TestServer.rowText(rows, 2, R.id.tvEalReply)));
		loadMore(rows);
		// Page two adds the sixth, oldest review.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 6 + 2);

		main = TestServer.startLoggedIn("13900060051", PWD);
		click(main, "我的评价");
		Mypingjia received = nextScreen(main);
		ListView list = (ListView) received.findViewById(R.id.ealuateListView);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 5 + 2);
		// Position 3 is the third newest, from order 4; the reviewer shows as 用户 plus the
		// tourist's id.
		row = list.getAdapter().getView(3, null, list);
		assertEquals("用户" + t[0] + " 第4次", text(row, R.id.tvEalName) + " " + text(row, R.id.tvEalMsg));
		row.findViewById(R.id.btnReplyComment).performClick();
		Intent reply = shadowOf(received).getNextStartedActivity();
		assertEquals(Reply_comment.class.getName(), reply.getComponent().getClassName());
		loadMore(list);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 6 + 2);
		// awaiting a reply (isOrder): five newer reviews fill page 1; page 2 holds the two replied ones, which stay out
		for (int i = 0; i < 5; i++) {
			String o = paid(t, g);
			postInSession(g[1], "operateOrder/finishService.json", "orderId", o);
			postInSession(t[1], "operateOrder/evaluate.json", "orderId", o, "score", "5", "evaluation", "好");
		}
		// Opened directly with isOrder, as the hub's count would open it.
		Mypingjia pending = Robolectric.buildActivity(Mypingjia.class, new Intent().putExtra("isOrder", true)).setup().get();
		ListView unreplied = (ListView) pending.findViewById(R.id.ealuateListView);
		TestServer.waitFor(() -> unreplied.getAdapter().getCount() == 5 + 2);
		loadMore(unreplied);
		TestServer.waitFor(() -> unreplied.getAdapter().getCount() > 5 + 2);
		// Eleven reviews exist, with orders 6 and 5 answered. Page 1 shows the five new ones, and
		// page 2 covers orders 6 to 2, of which only 4, 3 and 2 show: 5 + 3 = 8 rows, plus 2
		// entries gives 10.
		assertEquals(8 + 2, unreplied.getAdapter().getCount());
	}

	@Test
	public void noReviewsShowsThePicture() {
		guide("13900060053");
		MainActivity main = TestServer.startLoggedIn("13900060053", PWD);
		click(main, "我的评价");
		Mypingjia none = nextScreen(main);
		// With no reviews the picture is shown and the list is hidden.
		TestServer.waitFor(() -> none.findViewById(R.id.ivEaluate).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.ealuateListView).getVisibility());
	}
}
