/*
 * Drives the search screen opened from the home screen, comparing the guide rows it shows with
 * what the server's search endpoint returns for the same keyword, sort, page and position. The
 * choreographer is paused when the screen opens, and the local waitFor moves the main looper clock
 * on by 20 ms per poll, because the hot words keep animating. lng and lat must be set before
 * shows(), so that the server is asked from the position the screen uses.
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
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Search from the home screen: hot words, alias words, typed keywords, sort tabs, load more, row -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

	/**
	 * Set once moreGuides has run, so later calls add no further accounts.
	 */
	private static boolean guides;
	/** Where the screen searches from. */
	private static String lng, lat;

	/** Eight more men with a service, so that "男" fills more than a page of ten. */
	private static void moreGuides() {
		// Phones 13900051301 to 13900051308, each given a service so that it is listed as a guide.
		for (int i = 1; !guides && i <= 8; i++) {
			String phone = "1390005130" + i;
			TestServer.signUp(phone, "pw1234");
			String sid = TestServer.login(phone, "pw1234").optString("jsessionid");
			postInSession(sid, "guideService/set.json", "name", "寻宝一日游", "unit", "天", "price", "100");
		}
		guides = true;
	}

	private static JSONArray reply(String keyword, int sort, int page) {
		// Ten per page, the page size the list's own requests are compared against.
		return TestServer.post("search/search.json", "keyword", keyword, "sortType", "" + sort, "pageSize", "10",
				"currentPage", "" + page, "lng", lng, "lat", lat).optJSONObject("info").optJSONArray("guideList");
	}

	/** Waits until the list shows the server's pages 1 to pages of this search: name and distance of each guide. */
	private static void shows(final XListView list, String keyword, int sort, int pages) {
		// Gathers the name and distance of every guide on pages 1 to pages; the wait passes only
		// when the list shows exactly that sequence.
		final List<String> all = guidesOnServerPages(pages, p -> reply(keyword, sort, p));
		waitFor(() -> guideRowsShown(list).equals(all));
	}

	/** The hot words animate for ever: frames wait for the clock (set in open()), which this moves on. */
	private static void waitFor(final BooleanSupplier condition) {
		TestServer.waitFor(() -> {
			// Each poll moves the paused clock on by 20 ms, so posted work and animation frames
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	private static SearchActivity open() {
		MainActivity main = TestServer.startHome().get();
		// This must happen before the click opens the search screen and its animation starts.
		ShadowChoreographer.setPaused(true); // or idling the main looper would draw frames without end
		main.findViewById(R.id.layoutSearch).performClick();
		return nextScreen(main, SearchActivity.class);
	}

	@Test
	public void hotWordSearchesSortsLoadsMoreAndOpensGuide() throws Exception {
		final SearchActivity search = open();
		moreGuides();
		final JSONArray hint = new JSONArray(TestServer.post("search/hint.json").optString("info"));
		// The eleventh hot word button is filled from position 10 of the hint list, so this waits
		// for the hints to arrive.
		waitFor(() -> text(search, R.id.btnSearch11).equals(hint.optString(10)));
		assertEquals("男神地主", text(search, R.id.btnSearch1));

		// "男神地主" searches "男", from the default position (none saved): 31.208878 N, 121.598690 E
		lng = "121.59869";
		lat = "31.208878";
		XListView list = (XListView) search.findViewById(R.id.searchListView);
		// Tapping the word runs sort 1 from page 1.
		search.findViewById(R.id.btnSearch1).performClick();
		shows(list, "男", 1, 1);
		// Loading more appends page 2 after page 1.
		loadMore(list);
		shows(list, "男", 1, 2);
		// sort tabs start again from page 1
		search.findViewById(R.id.tvVerson).performClick();
		// Each sort tab resets to page 1 with its own sortType: tvVerson 2, tvJingyan 3, tvJuli 1.
		shows(list, "男", 2, 1);
		search.findViewById(R.id.tvJingyan).performClick();
		shows(list, "男", 3, 1);
		search.findViewById(R.id.tvJuli).performClick();
		shows(list, "男", 1, 1);

		// Position 1 holds the first guide of page 1, so entry 0 is not a guide row.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(reply("男", 1, 1).optJSONObject(0).optInt("guideId"), next.getIntExtra("guideId", 0));
	}

	@Test
	public void typedKeywordsAliasWordsAndEmptyAnswers() {
		// the position the guide face keeps (PraiseIntentService "types"=1): Bangkok
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LAT, "13.75");
		SPUtils.put(RuntimeEnvironment.getApplication(), Constants.LNG, "100.5");
		lng = "100.5";
		lat = "13.75";
		SearchActivity search = open();
		XListView list = (XListView) search.findViewById(R.id.searchListView);
		TextView keyword = (TextView) search.findViewById(R.id.edSearch);
		// With the field empty, the search button only shows a toast.
		tapFirstWithText(search, "搜索");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("人妖国");
		tapFirstWithText(search, "搜索");
		// The typed word is searched under another keyword: the rows match the server's answer for
		// 泰国.
		shows(list, "泰国", 1, 1);
		keyword.setText("北京");
		tapFirstWithText(search, "搜索");
		shows(list, "北京", 1, 1);
		keyword.setText("没有这样的地主");
		tapFirstWithText(search, "搜索");
		// A search with no guides ends in a toast rather than rows.
		waitFor(() -> "哎呀,伦家触手还没有那么长,等我长大了再说啦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
