/*
 * Robolectric tests that drive booking from a guide's page through to payment against TestServer.
 * The file also holds static helpers that other tests reuse. account signs up and logs in through
 * direct server calls, and guide additionally sets up a service priced at 100 per day. order and
 * paid create orders by server calls alone, affirm walks the screens up to AffirmOrderActivity,
 * and click finds a view by its text. Accounts are keyed by phone number, so each test uses
 * numbers of its own.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.guidePage;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.popupContent;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarotia.ts.tool.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A guide's page, count and book -> Buyserv -> AffirmOrderActivity (coupons, message, hint) -> PayActivity. */
@RunWith(RobolectricTestRunner.class)
public class AffirmOrderActivityTest extends AppTest {
	/**
	 * Every account created here shares this password.
	 */
	static final String PWD = "abc123";

	@Test
	public void bookWithSecondPageCouponOpensPayment() {
		String[] g = guide("13900060001");
		account("13900060002");
		TestServer.startLoggedIn("13900060002", PWD);
		AffirmOrderActivity affirm = affirm(g, 2);
		assertEquals("地主: 用户" + g[0], text(affirm, R.id.tvGuidename));
		ListView coupons = (ListView) affirm.findViewById(R.id.couponListView);
		// Three rows are expected: two coupons, with the footer at position 2.
		TestServer.waitFor(() -> coupons.getAdapter().getCount() == 3);
		affirm.findViewById(R.id.topjian1).performClick();
		assertEquals(View.VISIBLE, affirm.findViewById(R.id.lvqued).getVisibility());
		CheckBox twenty = (CheckBox) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.cbCheck);
		twenty.performClick();
		CheckBox fifty = (CheckBox) coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.cbCheck);
		fifty.performClick();
		// Checking the second coupon unchecks the first, so only one coupon can be chosen at a
		// time.
		assertFalse(twenty.isChecked());
		// the footer shows under a full page; it loads the next page of two and drops the choice, then a coupon of 10 is chosen
		View footer = coupons.getAdapter().getView(2, null, coupons);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		TestServer.waitFor(() -> coupons.getAdapter().getCount() == 5);
		assertFalse(fifty.isChecked());
		// After the next page loads, position 2 is a coupon rather than the footer, and choosing
		// it leaves the fifty box unchecked.
		coupons.getAdapter().getView(2, null, coupons).findViewById(R.id.cbCheck).performClick();
		assertFalse(fifty.isChecked());
		affirm.findViewById(R.id.conls).performClick();
		// 100 per day times 2 days, minus the coupon of 10, gives 190.0.
		assertEquals("支付金额：￥190.0", text(affirm, R.id.tvMoney));
		((TextView) affirm.findViewById(R.id.etMessage)).setText("下午两点胡同口见");
		// The message has 8 characters, so the counter shows 100 - 8 = 92.
		assertEquals("还可以输入92字", text(affirm, R.id.tvInputNumber));

		// btndi first shows the hint popup, and btnNext in that popup places the order.
		affirm.findViewById(R.id.btndi).performClick();
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		hint.getContentView().findViewById(R.id.btnNext).performClick();
		TestServer.waitFor(affirm::isFinishing);
		assertEquals("订单创建成功", ShadowToast.getTextOfLatestToast());
		// Going on from the hint saves "hint" as false, so it is not shown again.
		assertFalse((Boolean) SPUtils.get(affirm, "hint", true));
		PayActivity pay = nextScreen(affirm);
		assertEquals("支付金额：￥190.0", text(pay, R.id.tvMoney));
		// The order is read back in the guide's session with type 1.
		JSONObject o = postInSession(g[1], "myOrder/orderDetail.json", "orderId", pay.getIntent().getStringExtra("orderId"),
				"type", "1").optJSONObject("info");
		// Status 0, count 2, coupon amount 10 and the message confirm what the server stored.
		assertEquals("0 2 10 下午两点胡同口见", o.optInt("status") + " " + o.optInt("count") + " " + o.optString("couponAmount")
				+ " " + o.optString("msg"));
	}

	@Test
	public void orderNeedsAPhoneAndAMessage() {
		String[] g = guide("13900060003");
		account("13900060004");
		TestServer.startLoggedIn("13900060004", PWD);
		AffirmOrderActivity affirm = affirm(g, 1);
		// An empty saved phone blocks ordering and sends the user to Bingphone.
		SPUtils.put(affirm, "phone", "");
		affirm.findViewById(R.id.btndi).performClick();
		// btnzd dismisses the hint and goes on to the order checks.
		popupContent().findViewById(R.id.btnzd).performClick();
		assertEquals("你的手机号码为空,绑定手机号码后享受下单服务", ShadowToast.getTextOfLatestToast());
		assertEquals(Bingphone.class.getName(), shadowOf(affirm).getNextStartedActivity().getComponent().getClassName());
		// "知道了" leaves the hint on: it shows again
		SPUtils.put(affirm, "phone", "13900060004");
		affirm.findViewById(R.id.btndi).performClick();
		popupContent().findViewById(R.id.btnzd).performClick();
		// With a phone but no message, the order is refused and the screen stays open.
		assertEquals("输入留言消息", ShadowToast.getTextOfLatestToast());
		assertFalse(affirm.isFinishing());
	}

	/** Opens the guide's page, picks count on the service tab, books and confirms on Buyserv. */
	static AffirmOrderActivity affirm(String[] guide, int count) {
		// guide[0] holds the account id as text and is parsed for guidePage.
		Looktour page = guidePage(Integer.parseInt(guide[0]));
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
		// the guide's name, which AffirmOrderActivity shows, comes with the page's guideDetail answer
		TestServer.waitFor(() -> "100.0/天".equals(text(page, R.id.tvUnit)) && ("用户" + guide[0]).equals(text(page, R.id.tvUserName)));
		// Each tap on tvjiah adds one unit, so Buyserv's total must then be count times 100.0; 2
		// taps give 200.0.
		for (int i = 0; i < count; i++) {
			page.findViewById(R.id.tvjiah).performClick();
		}
		page.findViewById(R.id.qubuy).performClick();
		Buyserv buy = nextScreen(page);
		assertEquals("服务总价：￥" + count * 100.0, text(buy, R.id.tvServiceAllPrice));
		// The button is found by its text, and click taps its nearest clickable ancestor.
		click(buy, "确认购买");
		return nextScreen(buy);
	}

	/** A new account, logged in through the server's calls: {id, jsessionid}. */
	static String[] account(String phone) {
		TestServer.signUp(phone, PWD);
		JSONObject u = TestServer.login(phone, PWD);
		// The jsessionid lets later postInSession calls act as this account.
		return new String[] { u.optString("id"), u.optString("jsessionid") };
	}

	/** A new account that sets up a service as AddService does (100 a day). */
	static String[] guide(String phone) {
		String[] g = account(phone);
		// The price of 100 per 天 is what the totals asserted by affirm and the booking test rely
		// on.
		postInSession(g[1], "guideService/set.json", "name", "胡同骑行", "unit", "天", "price", "100", "comment", "含单车");
		return g;
	}

	/** An order of one day from tourist to guide, no coupon; returns its orderId. */
	static String order(String[] tourist, String[] guide) {
		return postInSession(tourist[1], "operateOrder/newOrder.json", "guideId", guide[0], "count", "1", "couponInfoId", "0",
				"msg", "你好").optString("info");
	}

	/** An order paid by the tourist (charge, then the payment's success report); returns its orderId. */
	static String paid(String[] tourist, String[] guide) {
		String id = order(tourist, guide);
		// Channel 8881 is sent both when requesting the charge and when reporting success, and the
		// charge's orderNo links the two calls.
		String no = postInSession(tourist[1], "pingpp/getCharge.json", "orderId", id, "channel", "8881").optJSONObject("info")
				.optString("orderNo");
		postInSession(tourist[1], "pingpp/paySuccessByPhone.json", "orderNO", no, "channel", "8881");
		return id;
	}

	/** Taps the view showing the text, or its nearest clickable parent (android:onClick). */
	static void click(Activity a, String text) {
		find(a.getWindow().getDecorView(), null, text).performClick();
	}

	private static View find(View v, View clickable, String text) {
		// The nearest clickable ancestor, or the view itself, is carried down so that a matching
		// text view returns the view that handles the tap.
		clickable = v.isClickable() ? v : clickable;
		// A matching text with no clickable ancestor is passed over and the search continues.
		if (clickable != null && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return clickable;
		}
		// The search is depth-first over the children in order, so the first match in layout order
		// wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), clickable, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
