/*
 * Checks the nearby-guide list. With a saved position, the list opened from the home screen must
 * match the server's search pages one by one as more are loaded. One load past the last page only
 * shows the no-more-data toast, and tapping a guide row opens Looktour. reply fetches a page
 * straight from the server, and shows compares the rows on screen with the joined pages.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.guideRowsShown;
import static com.quarotia.ts.TestServer.guidesOnServerPages;
import static com.quarotia.ts.TestServer.loadMore;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.tapFirstWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.SPUtils;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Nearby guides (LookBtour) from the home screen, five a page up to the last page. */
@RunWith(RobolectricTestRunner.class)
public class LookBtourTest extends AppTest {

	/** The server's page p of all guides, seen from the position that the test saves, 13.75 N, 100.5 E. */
	private static JSONObject reply(int p) {
		// The list only lines up with these pages if this query matches the screen's own request:
		// sort 1, five a page, same position.
		return TestServer.post("search/search.json", "keyword", "", "sortType", "1", "pageSize", "5", "currentPage",
				"" + p, "lng", "100.5", "lat", "13.75").optJSONObject("info");
	}

	/** Waits until the list shows the server's pages 1 to pages: name and distance of each guide. */
	private static void shows(final XListView list, int pages) {
		// The expected rows are pages 1 to pages in order, each turned into names and distances.
		final List<String> all = guidesOnServerPages(pages, p -> reply(p).optJSONArray("guideList"));
		TestServer.waitFor(() -> guideRowsShown(list).equals(all));
	}

	@Test
	public void pagesUpToTheLastPageThenOpensGuide() {
		// The position is saved before startHome so the screen searches from it.
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LAT, "13.75");
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LNG, "100.5");
		MainActivity main = TestServer.startHome().get();
		tapFirstWithText(main, "附近地主");
		LookBtour look = nextScreen(main, LookBtour.class);
		XListView list = (XListView) look.findViewById(R.id.btourListView);
		int total = reply(1).optInt("totalPage");
		shows(list, 1);
		// The loop runs one past the last page, and Math.min keeps the expected list at total
		// pages. With total 3, p = 2 and 3 add pages, and p = 4 expects the same three pages plus
		// the toast.
		for (int p = 2; p <= total + 1; p++) {
			loadMore(list);
			shows(list, Math.min(p, total));
		}
		assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());

		// Position 1 holds the first guide of page 1, as the expected id below shows.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(look).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(reply(1).optJSONArray("guideList").optJSONObject(0).optInt("guideId"), next.getIntExtra("guideId", 0));
	}
}
