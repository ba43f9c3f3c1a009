/*
 * Tests the guide side of the home screen. The first test builds server state with direct session
 * posts: a fan, a service, and a paid, finished order evaluated with 5. It then switches the home
 * screen to the guide face and checks the counters, status texts and picture pager filled from
 * guideInfo. After that it runs PraiseIntentService by hand to check the position report, and
 * switches back. The second test walks the preview button through each auth state: none, under
 * review, refused, and accepted with a service and an area set. guideFace and refresh toggle the
 * face and wait for the reload, and tap is shared with the other guide-side tests.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.ui.AutoScrollViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's guide face (changeUserType, guideInfo, position report, yulan). */
@RunWith(RobolectricTestRunner.class)
public class GuideFaceTest extends AppTest {

	@Test
	public void guideFaceShowsGuideInfoAndReportsPosition() throws Exception {
		TestServer.signUp("13900070001", "pw0001");
		TestServer.signUp("13900070002", "pw0002");
		MainActivity main = TestServer.startLoggedIn("13900070001", "pw0001");
		// The guide's session and id come from what the login stored in SPUtils; the tourist logs
		// in only at the server, without a screen.
		String guide = (String) SPUtils.get(main, "jsessionid", ""), id = "" + SPUtils.get(main, "userid", 0);
		String tourist = TestServer.login("13900070002", "pw0002").getString("jsessionid");
		// a fan, a service, and a paid, finished order praised with 5 points
		postInSession(tourist, "favorite/focus.json", "guideId", id);
		postInSession(guide, "guideService/set.json", "name", "游", "unit", "天", "price", "100", "comment", "c");
		// The new order's id is in the reply's info, and the posts that follow pay for it, finish
		// it and evaluate it, in the order an order moves through.
		String order = postInSession(tourist, "operateOrder/newOrder.json", "guideId", id, "count", "1").getString("info");
		postInSession(tourist, "pingpp/getCharge.json", "orderId", order, "channel", "alipay");
		postInSession(tourist, "pingpp/paySuccessByPhone.json", "orderId", order);
		postInSession(guide, "operateOrder/finishService.json", "orderId", order);
		postInSession(tourist, "operateOrder/evaluate.json", "orderId", order, "score", "5", "isPraise", "1");

		// changeUserType toggles the face: this call moves to the guide face, and the call at the
		// end moves back to the tourist face.
		changeUserType(main);
		final TextView exp = (TextView) main.findViewById(R.id.yan);
		// Waiting on the experience text makes sure guideInfo's answer has filled the face before
		// the other views are read; the one finished order gives one time.
		TestServer.waitFor(() -> exp.getText().toString().equals("经验值: 1次"));
		// texts joins the views' texts with spaces. The praise, the fan, the set service and the
		// 100.0 fund come from the posts above, while auth and area are still unset.
		assertEquals("我是地主 1赞 1粉丝 未认证 已设置 未设置 100.0",
				texts(main, R.id.tvUserType, R.id.zan1, R.id.fen, R.id.ren1, R.id.she, R.id.tvServiceindent, R.id.tvtotalFund));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBanYou).getVisibility());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutCount)).getChildCount()); // one star
		final AutoScrollViewPager pictures = (AutoScrollViewPager) main.findViewById(R.id.viewpager);
		TestServer.waitFor(() -> pictures.getAdapter().getCount() == 2); // rotation pictures of type 1

		// PraiseIntentService "types"=1 reports the last known position
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(1, service.getIntExtra("types", 0));
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		// The service reads the last known GPS location, so the provider is enabled and given one.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// handleIntent runs the service's work on the test thread, so the saved coordinates can be
		// checked at once.
		Robolectric.buildIntentService(PraiseIntentService.class, service).create().handleIntent();
		assertEquals("31.23 121.47", SPUtils.get(main, Constants.LAT, "") + " " + SPUtils.get(main, Constants.LNG, ""));
		// The server's copy is polled through guideInfo until the reported longitude shows there.
		TestServer.waitFor(
				() -> postInSession(guide, "guideMain/guideInfo.json").optJSONObject("info").optDouble("lng") == 121.47);

		changeUserType(main);
		assertEquals("我是游客", texts(main, R.id.tvUserType));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutYouke).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutBanYou).getVisibility());
	}

	@Test
	public void yulanOpensLooktourOnlyWhenAuthServiceAndAreaAreSet() throws Exception {
		TestServer.signUp("13900070003", "pw0003");
		MainActivity main = TestServer.startLoggedIn("13900070003", "pw0003");
		String guide = (String) SPUtils.get(main, "jsessionid", "");
		int id = (Integer) SPUtils.get(main, "userid", 0);
		// The same auth fields are posted twice: once to be refused and once to be accepted.
		String[] auth = { "name", "张三", "identityNo", "110101199001011234", "picUrl", "http://cdn.example/@id.jpg" };
		guideFace(main);
		// With no auth submitted, the preview only shows a toast.
		tap(main, "预览主页");
		assertEquals("请去身份认证!", ShadowToast.getTextOfLatestToast());

		postInSession(guide, "auth/identityAuth.json", auth);
		refresh(main);
		assertEquals("审核中", texts(main, R.id.ren1));
		tap(main, "预览主页");
		assertEquals("地主身份审核中,请等待审核结果!", ShadowToast.getTextOfLatestToast());

		// After a refusal, the preview opens IdcardNo instead of a toast.
		TestServer.get().reviewAuth(id, false);
		refresh(main);
		tap(main, "预览主页");
		assertEquals(IdcardNo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		postInSession(guide, "auth/identityAuth.json", auth);
		TestServer.get().reviewAuth(id, true);
		postInSession(guide, "guideService/set.json", "name", "游", "unit", "天", "price", "100", "comment", "c");
		postInSession(guide, "serviceScope/setArea.json", "areaId", "12");
		refresh(main);
		// Area 12 is shown by name once the face reloads.
		assertEquals("已认证 上海", texts(main, R.id.ren1, R.id.tvServiceindent));
		tap(main, "预览主页");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		// Only with accepted auth, a service and an area does the preview open Looktour, with the
		// guide's id.
		assertEquals(id, next.getIntExtra("guideId", 0));
	}

	/** Switches to the guide face and waits for guideInfo's answer (it fills the cleared experience text). */
	private static void guideFace(MainActivity main) {
		final TextView exp = (TextView) main.findViewById(R.id.yan);
		// Clearing the text first makes the wait below depend on a fresh answer, not on text left
		// from an earlier load.
		exp.setText("");
		changeUserType(main);
		TestServer.waitFor(() -> exp.length() > 0);
	}

	/** Switches to the tourist face and back. */
	private static void refresh(MainActivity main) {
		// Two toggles bring back the guide face and make it reload.
		changeUserType(main);
		guideFace(main);
	}

	// helper shared with the other guide-side tests

	/** Clicks the last view under root showing this text, or its clickable parent. */
	static void tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches every view whose text contains the string, ignoring case.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The last match is used; with no match at all this throws IndexOutOfBoundsException.
		View v = found.get(found.size() - 1);
		// Climbing to the nearest clickable ancestor lets a plain label be clicked through the row
		// that holds it.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static void tap(Activity a, String text) {
		// The search starts at the decor view, so it covers the whole window of the activity.
		tap(a.getWindow().getDecorView(), text);
	}
}
