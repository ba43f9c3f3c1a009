/*
 * A guide and a tourist sign up, and the guide's home screen is switched to the guide face to open
 * MyIncome: first with no funds, then after three paid orders. The tourist orders counts 1, 2 and
 * 3 of a 150 service and pays each through the two pingpp calls. The guide finishes only the first
 * two, which give 150 and 300, so the total is 450.0. The unfinished count-3 order adds nothing
 * and gets no row. The withdraw notice dims the window while shown and restores it when closed.
 */
package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide's income (MyIncome): empty, then the funds of finished paid orders and the withdraw notice. */
@RunWith(RobolectricTestRunner.class)
public class MyIncomeTest extends AppTest {

	@Test
	public void incomeListsFinishedPaidOrders() throws Exception {
		TestServer.signUp("13900070501", "pw0501");
		TestServer.signUp("13900070502", "pw0502");
		MainActivity main = TestServer.startLoggedIn("13900070501", "pw0501");
		// The guide's session comes from the preferences the app login wrote. The tourist only
		// logs in on the server side.
		String guide = (String) SPUtils.get(main, "jsessionid", "");
		String tourist = TestServer.login("13900070502", "pw0502").getString("jsessionid");

		changeUserType(main);
		tap(main, "我的收益");
		final MyIncome none = nextScreen(main, MyIncome.class);
		// Without this wait, the empty-state views could be read before the fund list has
		// answered.
		TestServer.waitForAnswers(); // myFundList
		assertEquals(View.GONE, none.findViewById(R.id.tixian).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.layoutNoIncome).getVisibility());

		// two paid orders of the guide's service finished by the guide, one paid and not finished
		postInSession(guide, "guideService/set.json", "name", "游", "unit", "天", "price", "150", "comment", "c");
		for (String count : new String[] { "1", "2", "3" }) {
			// newOrder returns the order id in info. The guide is named by the userid preference
			// saved at the app login.
			String order = postInSession(tourist, "operateOrder/newOrder.json", "guideId", "" + SPUtils.get(main, "userid", 0),
					"count", count).getString("info");
			postInSession(tourist, "pingpp/getCharge.json", "orderId", order, "channel", "alipay");
			postInSession(tourist, "pingpp/paySuccessByPhone.json", "orderId", order);
			// The count-3 order is paid but never finished, so it must not count as income.
			if (!count.equals("3")) {
				postInSession(guide, "operateOrder/finishService.json", "orderId", order);
			}
		}

		// MyIncome is opened a second time so it loads the funds created since the first visit.
		tap(main, "我的收益");
		final MyIncome income = nextScreen(main, MyIncome.class);
		final ListView list = (ListView) income.findViewById(R.id.incomeListView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals("450.0", texts(income, R.id.ivAllIncome));
		assertEquals(View.GONE, income.findViewById(R.id.layoutNoIncome).getVisibility());
		// Each row is the amount text followed by the withdraw state. The 300 row comes before the
		// 150 row, and there are only two.
		assertEquals("¥ 300.00 未提现, ¥ 150.00 未提现", row(list, 0) + ", " + row(list, 1));
		assertEquals(2, list.getAdapter().getCount());

		// the withdraw notice
		income.findViewById(R.id.tixian).performClick();
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Showing the notice sets the window alpha to 0.5, and the know button closes it and sets
		// the alpha back to 1.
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
