package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.refresh.XListView;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** J13: search from the home screen: hot words, alias words, typed keywords, sort tabs, load more, row -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private static boolean guides;
	/** Where the screen searches from. */
	private static String lng, lat;

	/** Eight more men with a service, so that "男" fills more than a page of ten. */
	private static void moreGuides() {
		for (int i = 1; !guides && i <= 8; i++) {
			String phone = "1390005130" + i;
			TestServer.signUp(phone, "pw1234");
			String sid = TestServer.post("user/login.json", "type", "10001", "phone", RSAHelper.mi(phone), "pwd",
					RSAHelper.mi("pw1234")).optJSONObject("info").optString("jsessionid");
			TestServer.post("guideService/set.json;jsessionid=" + sid, "name", "寻宝一日游", "unit", "天", "price", "100");
		}
		guides = true;
	}

	private static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static JSONArray reply(String keyword, int sort, int page) {
		return TestServer.post("search/search.json", "keyword", keyword, "sortType", "" + sort, "pageSize", "10",
				"currentPage", "" + page, "lng", lng, "lat", lat).optJSONObject("info").optJSONArray("guideList");
	}

	/** Waits until the list shows the server's pages 1 to pages of this search: name and distance of each guide. */
	private static void shows(final XListView list, String keyword, int sort, int pages) {
		final List<String> all = new ArrayList<String>();
		for (int p = 1; p <= pages; p++) {
			JSONArray a = reply(keyword, sort, p);
			for (int i = 0; i < a.length(); i++) {
				all.add(a.optJSONObject(i).optString("guideName") + " " + a.optJSONObject(i).optString("distance"));
			}
		}
		waitFor(() -> {
			List<String> rows = new ArrayList<String>();
			for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.tvSearchName)).getText() + " "
						+ ((TextView) row.findViewById(R.id.tvSearchDis)).getText());
			}
			return rows.equals(all);
		});
	}

	/** The hot words animate for ever: frames wait for the clock (set in open()), which this moves on. */
	private static void waitFor(final BooleanSupplier condition) {
		TestServer.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.getAsBoolean();
		});
	}

	private static SearchActivity open() {
		TestServer.get();
		ShadowChoreographer.setPaused(true); // or idling the main looper would draw frames without end
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layoutSearch).performClick();
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void hotWordSearchesSortsLoadsMoreAndOpensGuide() throws Exception {
		final SearchActivity search = open();
		moreGuides();
		final JSONArray hint = new JSONArray(TestServer.post("search/hint.json").optString("info"));
		waitFor(() -> ((TextView) search.findViewById(R.id.btnSearch11)).getText().toString().equals(hint.optString(10)));
		assertEquals("男神地主", ((TextView) search.findViewById(R.id.btnSearch1)).getText().toString());

		// "男神地主" searches "男", from the default position (none saved): 31.208878 N, 121.598690 E
		lng = "121.59869";
		lat = "31.208878";
		XListView list = (XListView) search.findViewById(R.id.searchListView);
		search.findViewById(R.id.btnSearch1).performClick();
		shows(list, "男", 1, 1);
		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		shows(list, "男", 1, 2);
		// sort tabs start again from page 1
		search.findViewById(R.id.tvVerson).performClick();
		shows(list, "男", 2, 1);
		search.findViewById(R.id.tvJingyan).performClick();
		shows(list, "男", 3, 1);
		search.findViewById(R.id.tvJuli).performClick();
		shows(list, "男", 1, 1);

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
		tap(search, "搜索");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("人妖国");
		tap(search, "搜索");
		shows(list, "泰国", 1, 1);
		keyword.setText("北京");
		tap(search, "搜索");
		shows(list, "北京", 1, 1);
		keyword.setText("没有这样的地主");
		tap(search, "搜索");
		waitFor(() -> "哎呀,伦家触手还没有那么长,等我长大了再说啦!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
