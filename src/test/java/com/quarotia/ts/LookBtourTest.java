package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotia.ts.refresh.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14: nearby guides (LookBtour) from the home screen, five a page up to the last page. */
@RunWith(RobolectricTestRunner.class)
public class LookBtourTest {

	/** The server's page p of all guides, seen from the default position 31.208878 N, 121.598690 E. */
	private static JSONObject reply(int p) {
		return TestServer.post("search/search.json", "keyword", "", "sortType", "1", "pageSize", "5", "currentPage",
				"" + p, "lng", "121.59869", "lat", "31.208878").optJSONObject("info");
	}

	/** Waits until the list shows the server's pages 1 to pages: name and distance of each guide. */
	private static void shows(final XListView list, int pages) {
		final List<String> all = new ArrayList<String>();
		for (int p = 1; p <= pages; p++) {
			for (int i = 0; i < reply(p).optJSONArray("guideList").length(); i++) {
				JSONObject g = reply(p).optJSONArray("guideList").optJSONObject(i);
				all.add(g.optString("guideName") + " " + g.optString("distance"));
			}
		}
		TestServer.waitFor(() -> {
			List<String> rows = new ArrayList<String>();
			for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.tvSearchName)).getText() + " "
						+ ((TextView) row.findViewById(R.id.tvSearchDis)).getText());
			}
			return rows.equals(all);
		});
	}

	@Test
	public void pagesUpToTheLastPageThenOpensGuide() {
		TestServer.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		main.getWindow().getDecorView().findViewsWithText(found, "附近地主", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		LookBtour look = Robolectric.buildActivity(LookBtour.class, shadowOf(main).getNextStartedActivity()).setup().get();
		XListView list = (XListView) look.findViewById(R.id.btourListView);
		int total = reply(1).optInt("totalPage");
		shows(list, 1);
		for (int p = 2; p <= total + 1; p++) {
			((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
			shows(list, Math.min(p, total));
		}
		assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());

		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(look).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(reply(1).optJSONArray("guideList").optJSONObject(0).optInt("guideId"), next.getIntExtra("guideId", 0));
	}
}
