package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J15: overseas destinations (OverseasActivity) -> guides of one area (Tuijian): sort tabs, load more -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class TuijianTest {

	private static boolean guides;

	/** Eleven more guides in Tokyo (area 121), so that it has more than one page of ten. */
	private static void tokyoGuides() {
		for (int i = 1; !guides && i <= 11; i++) {
			String phone = "139000515" + (i < 10 ? "0" : "") + i;
			TestServer.signUp(phone, "pw1234");
			String sid = ";jsessionid=" + TestServer.post("user/login.json", "type", "10001", "phone", RSAHelper.mi(phone),
					"pwd", RSAHelper.mi("pw1234")).optJSONObject("info").optString("jsessionid");
			TestServer.post("guideService/set.json" + sid, "name", "东京漫步", "unit", "天", "price", "300");
			TestServer.post("serviceScope/setArea.json" + sid, "areaId", "121");
		}
		guides = true;
	}

	private static String lng, lat;

	private static JSONArray reply(int area, int sort, int page) {
		return TestServer.post("search/search.json", "keyword", "", "areaId", "" + area, "sortType", "" + sort, "pageSize",
				"10", "currentPage", "" + page, "lng", lng, "lat", lat).optJSONObject("info").optJSONArray("guideList");
	}

	/** Name and distance of the guides on the server's pages 1 to pages. */
	private static List<String> expected(int area, int sort, int pages) {
		List<String> l = new ArrayList<String>();
		for (int p = 1; p <= pages; p++) {
			for (int i = 0; i < reply(area, sort, p).length(); i++) {
				JSONObject g = reply(area, sort, p).optJSONObject(i);
				l.add(g.optString("guideName") + " " + g.optString("distance"));
			}
		}
		return l;
	}

	private static List<String> rows(XListView list) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 1; i < a.getCount() - 1; i++) {
			View row = a.getView(i, null, list);
			l.add(((TextView) row.findViewById(R.id.tvSearchName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tvSearchDis)).getText());
		}
		return l;
	}

	private static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** Home -> 海外游: the destinations grid once it shows the server's type 1 scenics. */
	private static OverseasActivity overseas() {
		TestServer.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, "海外游");
		OverseasActivity sea = Robolectric.buildActivity(OverseasActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) sea.findViewById(R.id.SeasGridView);
		final int count = TestServer.post("mainUserPage/scenicList.json", "type", "1", "pageSize", "100").optJSONObject("info")
				.optJSONArray("scenicListVO").length();
		TestServer.waitFor(() -> grid.getAdapter().getCount() == count);
		return sea;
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
		tokyoGuides();
		// no saved position: the default one, 31.208878 N, 121.598690 E
		lng = "121.59869";
		lat = "31.208878";
		Tuijian tokyo = area(overseas(), "东京");
		assertEquals("东京", ((TextView) tokyo.findViewById(R.id.tvCityName)).getText().toString());
		final XListView list = (XListView) tokyo.findViewById(R.id.tuiianListView);
		final List<String> page1 = expected(121, 1, 1);
		TestServer.waitFor(() -> rows(list).equals(page1));
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		final List<String> both = expected(121, 1, 2);
		assertEquals(true, both.size() > 10);
		TestServer.waitFor(() -> rows(list).equals(both));

		tap(tokyo, "人气");
		final List<String> fans = expected(121, 2, 1);
		TestServer.waitFor(() -> rows(list).equals(fans));
		tap(tokyo, "经验");
		final List<String> done = expected(121, 3, 1);
		TestServer.waitFor(() -> rows(list).equals(done));
		assertEquals("田中健", done.get(0).split(" ")[0]);

		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(tokyo).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("guideId", 0));
	}

	@Test
	public void savedPositionAndAnAreaWithoutGuides() {
		// the position the guide face keeps (PraiseIntentService "types"=1): Bangkok
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LAT, "13.75");
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LNG, "100.5");
		lng = "100.5";
		lat = "13.75";
		OverseasActivity sea = overseas();
		final XListView list = (XListView) area(sea, "曼谷").findViewById(R.id.tuiianListView);
		final List<String> bangkok = expected(101, 1, 1);
		assertEquals("颂猜 0.0km", bangkok.get(0));
		TestServer.waitFor(() -> rows(list).equals(bangkok));

		area(sea, "清迈");
		TestServer.waitFor(() -> "即将有地主入住哦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
