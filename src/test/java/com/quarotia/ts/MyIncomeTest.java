package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.api;
import static com.quarotia.ts.GuideFaceTest.changeUserType;
import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.GuideFaceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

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

		changeUserType(main);
		tap(main, "我的收益");
		final MyIncome none = Robolectric.buildActivity(MyIncome.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestServer.waitFor(() -> none.findViewById(R.id.tixian).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, none.findViewById(R.id.layoutNoIncome).getVisibility());

		// two paid orders of the guide's service finished by the guide, one paid and not finished
		api(guide, "guideService/set", "name", "游", "unit", "天", "price", "150", "comment", "c");
		for (String count : new String[] { "1", "2", "3" }) {
			String order = api(tourist, "operateOrder/newOrder", "guideId", "" + SPUtils.get(main, "userid", 0), "count", count)
					.getString("info");
			api(tourist, "pingpp/getCharge", "orderId", order, "channel", "alipay");
			api(tourist, "pingpp/paySuccessByPhone", "orderId", order);
			if (!count.equals("3")) {
				api(guide, "operateOrder/finishService", "orderId", order);
			}
		}

		tap(main, "我的收益");
		final MyIncome income = Robolectric.buildActivity(MyIncome.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) income.findViewById(R.id.incomeListView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals("450.0", texts(income, R.id.ivAllIncome));
		assertEquals(View.GONE, income.findViewById(R.id.layoutNoIncome).getVisibility());
		assertEquals("¥ 300.00 未提现, ¥ 150.00 未提现", row(list, 0) + ", " + row(list, 1));
		assertEquals(2, list.getAdapter().getCount());

		// the withdraw notice
		income.findViewById(R.id.tixian).performClick();
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(0.5f, income.getWindow().getAttributes().alpha, 0);
		notice.getContentView().findViewById(R.id.know).performClick();
		assertFalse(notice.isShowing());
		assertEquals(1f, income.getWindow().getAttributes().alpha, 0);
	}

	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tvIcomeMeony)).getText() + " " + ((TextView) v.findViewById(R.id.tvIcomeNum)).getText();
	}
}
