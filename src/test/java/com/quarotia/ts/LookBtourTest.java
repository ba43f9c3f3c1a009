package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: nearby guides (LookBtour) from the home screen, five a page up to the last page. */
@RunWith(RobolectricTestRunner.class)
public class LookBtourTest {

	private static String lng, lat;

	/** The server's answer for page p of all guides seen from lng, lat. */
	private static JSONObject reply(int p) {
		return TestServer.post("search/search.json", "keyword", "", "sortType", "1", "pageSize", "5", "currentPage",
				"" + p, "lng", lng, "lat", lat).optJSONObject("info");
	}

	/** Name and distance of the guides on pages 1 to pages. */
	private static List<String> expected(int pages) {
		List<String> l = new ArrayList<String>();
		for (int p = 1; p <= pages; p++) {
			for (int i = 0; i < reply(p).optJSONArray("guideList").length(); i++) {
				JSONObject g = reply(p).optJSONArray("guideList").optJSONObject(i);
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

	private static LookBtour open() {
		TestServer.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, "附近地主", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return Robolectric.buildActivity(LookBtour.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pagesUpToTheLastPageThenOpensGuide() {
		// no saved position: the default one, 31.208878 N, 121.598690 E
		lng = "121.59869";
		lat = "31.208878";
		LookBtour look = open();
		final XListView list = (XListView) look.findViewById(R.id.btourListView);
		int total = reply(1).optInt("totalPage");
		for (int p = 1; p <= total; p++) {
			if (p > 1) {
				((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
			}
			final List<String> shown = expected(p);
			TestServer.waitFor(() -> rows(list).equals(shown));
		}
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(expected(total), rows(list));

		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(look).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(reply(1).optJSONArray("guideList").optJSONObject(0).optInt("guideId"), next.getIntExtra("guideId", 0));
	}

	@Test
	public void searchesFromTheSavedPosition() {
		// the position the guide face keeps (PraiseIntentService "types"=1): Bangkok
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LAT, "13.75");
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LNG, "100.5");
		lng = "100.5";
		lat = "13.75";
		final XListView list = (XListView) open().findViewById(R.id.btourListView);
		final List<String> shown = expected(1);
		assertEquals("颂猜 0.0km", shown.get(0));
		TestServer.waitFor(() -> rows(list).equals(shown));
	}
}
