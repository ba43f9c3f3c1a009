/*
 * A guide and a traveller with coupons are set up through AffirmOrderActivityTest's helpers, and
 * WhoText4 is opened from the traveller's side menu. Every expected count is the number of coupons
 * plus 2, so an empty tab shows 2. The unused tab shows 10 coupons, then 11 after load more, and
 * returns to page 1 after pause and resume. The used tab starts empty, then holds each coupon
 * spent on an order placed through the server. Resuming while on the used tab reloads that tab.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.loadMore;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.rowText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Side menu "我的优惠券" -> WhoText4: unused and used tabs, paging. */
@RunWith(RobolectricTestRunner.class)
public class WhoText4Test extends AppTest {

	@Test
	public void unusedPagesAndUsedTabShowsTheOrdersCoupon() {
		// t[1] is used as the traveller's session and g[0] as the guide's id below.
		String[] g = guide("13900060061"), t = account("13900060062");
		MainActivity main = TestServer.startLoggedIn("13900060062", PWD);
		click(main, "我的优惠券");
		ActivityController<WhoText4> screen = Robolectric.buildActivity(WhoText4.class, shadowOf(main).getNextStartedActivity())
				.setup();
		WhoText4 coupons = screen.get();
		ListView rows = (ListView) coupons.findViewById(R.id.couponListView);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		assertEquals("20 新人优惠券", rowText(rows, 1, R.id.price) + " " + rowText(rows, 1, R.id.use));
		loadMore(rows);
		// 11 unused coupons in all, so the second page adds one.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 11 + 2);
		// the list's own count (what it lays out and scrolls) follows its rows: back on the screen, page 1 again
		screen.pause().resume();
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		// The ListView's own count is checked as well as the adapter's, so the list must have been
		// told its rows changed.
		assertEquals(10 + 2, rows.getCount());

		coupons.findViewById(R.id.tvCouponRight).performClick();
		assertEquals(2, rows.getCount()); // cleared at the tap, before the answer
		TestServer.waitFor(() -> coupons.findViewById(R.id.ivCoupon).getVisibility() == View.VISIBLE);
		assertEquals(2, rows.getAdapter().getCount());

		// The first unused coupon (the 20 one) is spent on an order made directly on the server.
		JSONObject first = postInSession(t[1], "coupon/couponList.json", "type", "0").optJSONObject("info")
				.optJSONArray("couponList").optJSONObject(0);
		postInSession(t[1], "operateOrder/newOrder.json", "guideId", g[0], "count", "1", "msg", "你好", "couponInfoId",
				first.optString("couponId"));
		coupons.findViewById(R.id.tvCouponLeft).performClick();
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		// With the 20 coupon used, row 1 of the unused tab now shows a 50 coupon.
		assertEquals("50", rowText(rows, 1, R.id.price));
		coupons.findViewById(R.id.tvCouponRight).performClick();
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);
		assertEquals("新人优惠券", rowText(rows, 1, R.id.use));
		// ivCoupon is hidden once the used tab has a coupon.
		assertEquals(View.GONE, coupons.findViewById(R.id.ivCoupon).getVisibility());
		// a second coupon used while away; back on the used tab
		screen.pause();
		String second = postInSession(t[1], "coupon/couponList.json", "type", "0").optJSONObject("info").optJSONArray("couponList")
				.optJSONObject(0).optString("couponId");
		postInSession(t[1], "operateOrder/newOrder.json", "guideId", g[0], "count", "1", "msg", "你好", "couponInfoId", second);
		screen.resume();
		// The resume reloads the used tab it was left on, which now holds two coupons.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 2 + 2);
		assertEquals(2 + 2, rows.getCount());
	}
}
