/*
 * Signs up eleven guides who serve Tokyo (area 121) and stores a Bangkok position. It then goes
 * from the home screen to OverseasActivity, checks the destination grid and its pictures against
 * the server's scenic list, and opens Tokyo's Tuijian screen. There the guide list is compared
 * with the server's own search answers for each sort tab and after load more. A recycled row is
 * checked for leftover level marks, and a row tap must start Looktour with that guide's id.
 * Finally back finishes the screen, and an area with no guides gives a toast. The helpers shows,
 * area and colour only read or click views; all waiting goes through TestServer.waitFor.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.guideRowsShown;
import static com.quarotia.ts.TestServer.guidesOnServerPages;
import static com.quarotia.ts.TestServer.loadMore;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.tapFirstWithText;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.SPUtils;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Overseas destinations (OverseasActivity) -> guides of one area (Tuijian): sort tabs, load more -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class TuijianTest extends AppTest {

	/** Waits until the list shows the server's pages 1 to pages of the area's guides, seen from Bangkok. */
	private static void shows(final XListView list, int area, int sort, int pages) {
		final List<String> all = guidesOnServerPages(pages, p -> TestServer.post("search/search.json", "keyword", "", "areaId",
				"" + area, "sortType", "" + sort, "pageSize", "10", "currentPage", "" + p, "lng", "100.5", "lat", "13.75")
				.optJSONObject("info").optJSONArray("guideList"));
		TestServer.waitFor(() -> {
			List<String> rows = guideRowsShown(list);
			// This parses as (rows.size() > 10) == (pages > 1): more than ten rows are required
			// exactly when more than one page is expected. Together with equality to all, this
			// rules out a page being shown twice or missed.
			return rows.size() > 10 == pages > 1 && rows.equals(all);
		});
	}

	/** Taps the destination showing city and opens the Tuijian screen it starts. */
	private static Tuijian area(OverseasActivity sea, String city) {
		GridView grid = (GridView) sea.findViewById(R.id.SeasGridView);
		// Every cell is built and compared, so the grid's order does not matter. A city that
		// matches no cell gets no click, and nextScreen then finds nothing new.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (text(cell, R.id.tvSeasName).equals(city)) {
				grid.performItemClick(cell, i, i);
			}
		}
		// For 清迈 the caller ignores the returned screen and checks only the toast.
		return nextScreen(sea, Tuijian.class);
	}

	/** The colour of the view's picture (the server's pictures are one colour each), 0 while it shows none. */
	private static int colour(View cell, int id) {
		Object shown = ((ImageView) cell.findViewById(id)).getDrawable();
		// Only the top-left pixel is read. Any drawable that is not a BitmapDrawable, including
		// none, gives 0, so callers keep waiting until a real picture has loaded.
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	public void destinationGuidesSortLoadMoreAndOpenGuide() throws Exception {
		// eleven more guides in Tokyo (area 121), for more than one page of ten
		for (int i = 1; i <= 11; i++) {
			// i + 10 runs from 11 to 21, so the phones are "13900051511" to "13900051521", all
			// distinct.
			String phone = "139000515" + (i + 10);
			TestServer.signUp(phone, "pw1234");
			String sid = TestServer.login(phone, "pw1234").optString("jsessionid");
			postInSession(sid, "guideService/set.json", "name", "东京漫步", "unit", "天", "price", "300");
			// The service is set first, then its scope is set to area 121, which is the areaId
			// that shows searches with.
			postInSession(sid, "serviceScope/setArea.json", "areaId", "121");
		}
		// the position the guide face keeps (PraiseIntentService "types"=1): Bangkok
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LAT, "13.75");
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LNG, "100.5");
		MainActivity main = TestServer.startHome().get();
		tapFirstWithText(main, "海外游");
		OverseasActivity sea = nextScreen(main, OverseasActivity.class);
		final GridView grid = (GridView) sea.findViewById(R.id.SeasGridView);
		// Type 2 with page size 100 asks for the overseas destinations in one page; the grid must
		// then hold exactly that many cells.
		JSONArray scenics = TestServer.post("mainUserPage/scenicList.json", "type", "2", "pageSize", "100").optJSONObject("info")
				.optJSONArray("scenicListVO");
		TestServer.waitFor(() -> grid.getAdapter().getCount() == scenics.length());
		// the cell's photo fills it, its area logo is in the circle
		int photo = BitmapFactory.decodeStream(new URL(scenics.optJSONObject(0).optString("photo")).openStream()).getPixel(0, 0);
		int logo = BitmapFactory.decodeStream(new URL(scenics.optJSONObject(0).optString("areaLogo")).openStream()).getPixel(0, 0);
		View cell = grid.getAdapter().getView(0, null, grid);
		// The cell is a fresh view from getView(0, null, grid), so this waits for that view's own
		// pictures to load.
		TestServer.waitFor(() -> colour(cell, R.id.ivPhotos) == photo && colour(cell, R.id.ivAreaLogo) == logo);

		Tuijian tokyo = area(sea, "东京");
		assertEquals("东京", text(tokyo, R.id.tvCityName));
		XListView list = (XListView) tokyo.findViewById(R.id.tuiianListView);
		shows(list, 121, 1, 1);
		// Sort 1 is checked on one page, then again over two pages after load more, since 11 or
		// more Tokyo guides overflow a page of 10.
		loadMore(list);
		shows(list, 121, 1, 2);
		// tvVerson1 switches the list to sort 2 and tvJingyan1 to sort 3, each starting again from
		// one page.
		tokyo.findViewById(R.id.tvVerson1).performClick();
		shows(list, 121, 2, 1);
		tokyo.findViewById(R.id.tvJingyan1).performClick();
		TestServer.waitForAnswers(); // its rows are those of sort 2 as well
		shows(list, 121, 3, 1);
		// 田中健's row (credit 60: badge and one icon) reused for a new guide (credit 0) shows neither
		View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
		assertNull(row.findViewById(R.id.ivUserLevel).getBackground());
		assertEquals(0, ((ViewGroup) row.findViewById(R.id.layoutLevel)).getChildCount());
		// 田中健 (id 6) has the most experience
		list.getAdapter().getView(1, null, list).performClick();
		// The tap starts no real screen; the intent is only recorded and is read back here.
		Intent next = shadowOf(tokyo).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("guideId", 0));

		tapFirstWithText(tokyo, "返回");
		assertTrue(tokyo.isFinishing());

		area(sea, "清迈");
		// The test expects 清迈 to have no guides, so no list appears and only this toast shows.
		TestServer.waitFor(() -> "即将有地主入住哦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
