package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: the guide's income (MyIncome): empty, then the funds of finished paid orders and the withdraw notice. */
@RunWith(RobolectricTestRunner.class)
public class MyIncomeTest {

	@Test
	public void incomeListsFinishedPaidOrders() throws Exception {
		TestServer.signUp("13900070501", "pw0501");
		TestServer.signUp("13900070502", "pw0502");
		MainActivity main = TestServer.startLoggedIn("13900070501", "pw0501");
		String guide = (String) SPUtils.get(main, "jsessionid", "");
		String tourist = TestServer.post("user/login.json", "phone", RSAHelper.mi("13900070502"), "pwd", RSAHelper.mi("pw0502"),
				"type", "10001").getJSONObject("info").getString("jsessionid");

		main.findViewById(R.id.tvUserType).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tap(main.getWindow().getDecorView(), "我的收益");
		final MyIncome none = Robolectric.buildActivity(MyIncome.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> none.findViewById(R.id.tixian).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.layoutNoIncome).getVisibility());

		// two paid orders of the guide's service finished by the guide, one paid and not finished
		TestServer.post("guideService/set.json;jsessionid=" + guide, "name", "游", "unit", "天", "price", "150", "comment", "c");
		for (String count : new String[] { "1", "2", "3" }) {
			String order = TestServer.post("operateOrder/newOrder.json;jsessionid=" + tourist, "guideId",
					"" + SPUtils.get(main, "userid", 0), "count", count).getString("info");
			TestServer.post("pingpp/getCharge.json;jsessionid=" + tourist, "orderId", order, "channel", "alipay");
			TestServer.post("pingpp/paySuccessByPhone.json;jsessionid=" + tourist, "orderId", order);
			if (!count.equals("3")) {
				TestServer.post("operateOrder/finishService.json;jsessionid=" + guide, "orderId", order);
			}
		}

		tap(main.getWindow().getDecorView(), "我的收益");
		final MyIncome income = Robolectric.buildActivity(MyIncome.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) income.findViewById(R.id.incomeListView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals("450.0", ((TextView) income.findViewById(R.id.ivAllIncome)).getText().toString());
		assertEquals(View.GONE, income.findViewById(R.id.layoutNoIncome).getVisibility());
		assertEquals("¥ 300.00 未提现, ¥ 150.00 未提现", row(list, 0) + ", " + row(list, 1));
		assertEquals(2, list.getAdapter().getCount());

		// the withdraw notice
		tap(income.getWindow().getDecorView(), "提现");
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(0.5f, income.getWindow().getAttributes().alpha, 0);
		tap(notice.getContentView(), "知道了");
		assertFalse(notice.isShowing());
		assertEquals(1f, income.getWindow().getAttributes().alpha, 0);
	}

	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tvIcomeMeony)).getText() + " " + ((TextView) v.findViewById(R.id.tvIcomeNum)).getText();
	}

	/** Clicks the first view showing this text that is clickable or has a clickable parent. */
	private static void tap(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.isClickable()) {
					p.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no " + label);
	}
}
