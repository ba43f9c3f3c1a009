/*
 * Checks the service-area picker. From the guide face, Inland lists the countries and the first
 * country's cities, and tapping a country swaps the city list. Tapping a city saves it and closes
 * Inland, and its name shows on the guide face once the home screen resumes.
 */
package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.rowText;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The service area (Inland) and the guide face showing it. */
@RunWith(RobolectricTestRunner.class)
public class InlandTest extends AppTest {

	@Test
	public void tappedCityBecomesTheServiceArea() {
		TestServer.signUp("13900070401", "pw0401");
		SPUtils.put(RuntimeEnvironment.getApplication(), "phone", "13900070401");
		SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", "pw0401");
		ActivityController<MainActivity> home = TestServer.startHome();
		MainActivity main = home.get();
		// The stored credentials make the home screen log in by itself, and the face is switched
		// only once the login user exists.
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		changeUserType(main);
		TestServer.waitForAnswers(); // the guide face's guideInfo
		final TextView area = (TextView) main.findViewById(R.id.tvServiceindent);
		assertEquals("未设置", area.getText().toString());

		tap(main, "服务范围");
		final Inland inland = nextScreen(main, Inland.class);
		final ListView countries = (ListView) inland.findViewById(R.id.country_item), cities = (ListView) inland.findViewById(R.id.city_item);
		TestServer.waitFor(() -> countries.getAdapter() != null);
		assertEquals("中国 泰国 新加坡 日本", texts(countries));
		assertEquals("北京 Beijing 上海 Shanghai 新疆 Xinjiang", texts(cities));

		// Position 1 is the second country; the city list changes as soon as it is clicked, so no
		// wait is needed.
		countries.getAdapter().getView(1, null, countries).performClick();
		assertEquals("曼谷 Bangkok 清迈 Chiang Mai", texts(cities));
		tap(cities.getAdapter().getView(1, null, cities), "清迈 Chiang Mai");
		TestServer.waitFor(() -> inland.isFinishing());
		assertEquals("服务范围设定成功", ShadowToast.getTextOfLatestToast());

		// back on the guide face
		home.pause().resume();
		TestServer.waitFor(() -> area.getText().toString().equals("清迈"));
	}

	private static String texts(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Country and city rows both keep their text in tvCountry, so one helper reads both
			// lists.
			s.append(i > 0 ? " " : "").append(rowText(list, i, R.id.tvCountry));
		}
		return s.toString();
	}
}
