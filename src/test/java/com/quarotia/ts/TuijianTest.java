package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: overseas destinations (OverseasActivity) -> guides of one area (Tuijian): sort tabs, load more -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class TuijianTest {

	/** Waits until the list shows the server's pages 1 to pages of the area's guides, seen from Bangkok. */
	private static void shows(final XListView list, int area, int sort, int pages) {
		final List<String> all = new ArrayList<String>();
		for (int p = 1; p <= pages; p++) {
			JSONArray a = TestServer.post("search/search.json", "keyword", "", "areaId", "" + area, "sortType", "" + sort,
					"pageSize", "10", "currentPage", "" + p, "lng", "100.5", "lat", "13.75").optJSONObject("info")
					.optJSONArray("guideList");
			for (int i = 0; i < a.length(); i++) {
				all.add(a.optJSONObject(i).optString("guideName") + " " + a.optJSONObject(i).optString("distance"));
			}
		}
		TestServer.waitFor(() -> {
			List<String> rows = new ArrayList<String>();
			for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.tvSearchName)).getText() + " "
						+ ((TextView) row.findViewById(R.id.tvSearchDis)).getText());
			}
			return rows.size() > 10 == pages > 1 && rows.equals(all);
		});
	}

	/** Taps the destination showing city and opens the Tuijian screen it starts. */
	private static Tuijian area(OverseasActivity sea, String city) {
		GridView grid = (GridView) sea.findViewById(R.id.SeasGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (((TextView) cell.findViewById(R.id.tvSeasName)).getText().toString().equals(city)) {
				grid.performItemClick(cell, i, i);
			}
		}
		return Robolectric.buildActivity(Tuijian.class, shadowOf(sea).getNextStartedActivity()).setup().get();
	}

	@Test
	public void destinationGuidesSortLoadMoreAndOpenGuide() {
		TestServer.get();
		// eleven more guides in Tokyo (area 121), for more than one page of ten
		for (int i = 1; i <= 11; i++) {
			String phone = "139000515" + (i + 10);
			TestServer.signUp(phone, "pw1234");
			String sid = ";jsessionid=" + TestServer.post("user/login.json", "type", "10001", "phone", RSAHelper.mi(phone),
					"pwd", RSAHelper.mi("pw1234")).optJSONObject("info").optString("jsessionid");
			TestServer.post("guideService/set.json" + sid, "name", "东京漫步", "unit", "天", "price", "300");
			TestServer.post("serviceScope/setArea.json" + sid, "areaId", "121");
		}
		// the position the guide face keeps (PraiseIntentService "types"=1): Bangkok
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LAT, "13.75");
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LNG, "100.5");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, "海外游", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		OverseasActivity sea = Robolectric.buildActivity(OverseasActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) sea.findViewById(R.id.SeasGridView);
		final int count = TestServer.post("mainUserPage/scenicList.json", "type", "2", "pageSize", "100").optJSONObject("info")
				.optJSONArray("scenicListVO").length();
		TestServer.waitFor(() -> grid.getAdapter().getCount() == count);

		Tuijian tokyo = area(sea, "东京");
		assertEquals("东京", ((TextView) tokyo.findViewById(R.id.tvCityName)).getText().toString());
		XListView list = (XListView) tokyo.findViewById(R.id.tuiianListView);
		shows(list, 121, 1, 1);
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		shows(list, 121, 1, 2);
		tokyo.findViewById(R.id.tvVerson1).performClick();
		shows(list, 121, 2, 1);
		tokyo.findViewById(R.id.tvJingyan1).performClick();
		shows(list, 121, 3, 1);
		// 田中健 (id 6) has the most experience
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(tokyo).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("guideId", 0));

		area(sea, "清迈");
		TestServer.waitFor(() -> "即将有地主入住哦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
