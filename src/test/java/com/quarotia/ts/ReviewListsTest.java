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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the reviews a tourist wrote (Disscuss1, 50001) and a guide received (Mypingjia, 50002), with replies and paging. */
@RunWith(RobolectricTestRunner.class)
public class ReviewListsTest {

	@Before
	public void startServer() {
		TestServer.get();
	}

	@Test
	public void reviewsAndRepliesPageInBothLists() {
		String[] g = guide("13900060051"), t = account("13900060052");
		String last = null;
		for (int i = 1; i <= 6; i++) {
			last = paid(t, g);
			postInSession(g[1], "operateOrder/finishService.json", "orderId", last);
			postInSession(t[1], "operateOrder/evaluate.json", "orderId", last, "score", "5", "evaluation", "第" + i + "次");
		}
		postInSession(g[1], "evaluate/reply.json", "orderId", last, "reply", "谢谢");

		MainActivity main = MyorderTest.guideFace("13900060052");
		click(main, "我的订单");
		WhoText3 hub = nextScreen(main);
		hub.findViewById(R.id.btndiscuss).performClick();
		Disscuss1 written = nextScreen(hub);
		ListView rows = (ListView) written.findViewById(R.id.backOrderListView);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 5 + 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("第6次 谢谢", text(row, R.id.tvEalMsg) + " " + text(row, R.id.tvEalReply));
		assertEquals(View.GONE, row.findViewById(R.id.btnReplyComment).getVisibility());
		row.findViewById(R.id.btnLookOrder).performClick();
		Intent order = shadowOf(written).getNextStartedActivity();
		assertEquals(last + " 6", order.getIntExtra("orderId", 0) + " " + order.getIntExtra("status", 0));
		loadMore(rows);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 6 + 2);

		main = TestServer.startLoggedIn("13900060051", PWD);
		click(main, "我的评价");
		Mypingjia received = nextScreen(main);
		ListView list = (ListView) received.findViewById(R.id.ealuateListView);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 5 + 2);
		row = list.getAdapter().getView(2, null, list);
		assertEquals("用户" + t[0] + " 第5次", text(row, R.id.tvEalName) + " " + text(row, R.id.tvEalMsg));
		row.findViewById(R.id.btnReplyComment).performClick();
		Intent reply = shadowOf(received).getNextStartedActivity();
		assertEquals(Reply_comment.class.getName(), reply.getComponent().getClassName());
		loadMore(list);
		TestServer.waitFor(() -> list.getAdapter().getCount() == 6 + 2);
	}

	@Test
	public void noReviewsShowsThePicture() {
		guide("13900060053");
		MainActivity main = TestServer.startLoggedIn("13900060053", PWD);
		click(main, "我的评价");
		Mypingjia none = nextScreen(main);
		TestServer.waitFor(() -> none.findViewById(R.id.ivEaluate).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.ealuateListView).getVisibility());
	}
}
