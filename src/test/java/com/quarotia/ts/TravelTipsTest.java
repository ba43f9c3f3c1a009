/*
 * Walks the travel-tip screens from the home screen by their visible text. tap clicks the exact
 * text match, or its nearest clickable ancestor, and opens the expected next screen. article
 * checks a page's title and the start of the address its WebView loaded. The test covers the
 * buttons on the country-notes page, four article pages, all twenty country food pages with their
 * type extras, Searchcity's back button and About's version text.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel tips (GoodThing and the pages it opens), Searchcity and About, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class TravelTipsTest extends AppTest {

	/** Taps the view showing exactly this text (or its row wired with android:onClick) and opens the next screen. */
	private static <T extends Activity> T tap(Activity a, String text, Class<T> next) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = null;
		for (View f : found) {
			// Substring-only matches are dropped and the last exact match wins; every found view
			// is cast to TextView. With no exact match v stays null and the loop below throws.
			v = ((TextView) f).getText().toString().equals(text) ? f : v;
		}
		// The search climbs to the first clickable ancestor, for rows wired with onClick whose
		// label itself is not clickable.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// A null next means no new screen is opened; the caller checks instead whether the screen
		// is finishing.
		return next == null ? null : nextScreen(a, next);
	}

	/** The page's title is the tapped text and its WebView loads an article. */
	private static void article(Activity page, String title, int titleId, int webId) {
		assertEquals(title, text(page, titleId));
		assertTrue(shadowOf((WebView) page.findViewById(webId)).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/"));
	}

	@Test
	public void tipsPagesSearchcityAndAbout() {
		MainActivity main = TestServer.startHome().get();
		GoodThing tips = tap(main, "旅游攻略", GoodThing.class);
		GoCountry country = tap(tips, "出国须知", GoCountry.class);
		tap(country, "回到顶部", null);
		tap(country, "返回", null);
		// The back button must finish the page.
		assertTrue(country.isFinishing());

		// types 2-5
		for (String title : new String[] { "机场必备英语", "秀游必备神器", "机场安检攻略", "出国行李规定" }) {
			article(tap(tips, title, GoCountyThing.class), title, R.id.titweb, R.id.webeat);
		}
		// 各国美食: types 1-20
		Gocouneat eat = tap(tips, "各国美食", Gocouneat.class);
		String[] countries = { "澳大利亚", "德国", "法国", "荷兰", "加拿大", "马尔代夫", "马来西亚", "美国", "瑞士", "西班牙", "意大利",
				"英国", "韩国", "日本", "泰国", "香港", "新加坡", "印度尼西亚", "新西兰", "斐济" };
		for (int type = 1; type <= 20; type++) {
			Goodthings page = tap(eat, countries[type - 1], Goodthings.class);
			// The 1-based type in the intent must equal the label's list position, so the third
			// country carries type 3.
			assertEquals(type, page.getIntent().getIntExtra("type", 0));
			article(page, countries[type - 1], R.id.titweb1, R.id.webeat1);
		}

		Searchcity city = tap(main, "找城市", Searchcity.class);
		tap(city, "返回", null);
		assertTrue(city.isFinishing());
		// The side menu is opened first, so the About entry's text is on screen to be found.
		main.findViewById(R.id.ck).performClick(); // the side menu
		AboutActivity about = tap(main, "关于我们", AboutActivity.class);
		assertEquals("版本号：V1.0", text(about, R.id.b1));
	}
}
