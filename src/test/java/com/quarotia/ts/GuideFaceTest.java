package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarotia.ts.core.Constants;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J5: the home screen's guide face (changeUserType, guideInfo, position report, yulan). */
@RunWith(RobolectricTestRunner.class)
public class GuideFaceTest {

	@Before
	public void startServer() {
		TestServer.get();
	}

	@Test
	public void guideFaceShowsGuideInfoAndReportsPosition() throws Exception {
		TestServer.signUp("13900070001", "pw0001");
		TestServer.signUp("13900070002", "pw0002");
		MainActivity main = TestServer.startLoggedIn("13900070001", "pw0001");
		String guide = session(main), tourist = login("13900070002", "pw0002");
		int guideId = (Integer) SPUtils.get(main, "userid", 0);
		// a fan, a service, and a paid, finished order praised with 5 points
		TestServer.post("favorite/focus.json;jsessionid=" + tourist, "guideId", "" + guideId);
		TestServer.post("guideService/set.json;jsessionid=" + guide, "name", "游", "unit", "天", "price", "100", "comment", "c");
		String order = TestServer.post("operateOrder/newOrder.json;jsessionid=" + tourist, "guideId", "" + guideId, "count", "1").getString("info");
		TestServer.post("pingpp/getCharge.json;jsessionid=" + tourist, "orderId", order, "channel", "alipay");
		TestServer.post("pingpp/paySuccessByPhone.json;jsessionid=" + tourist, "orderId", order);
		TestServer.post("operateOrder/finishService.json;jsessionid=" + guide, "orderId", order);
		TestServer.post("operateOrder/evaluate.json;jsessionid=" + tourist, "orderId", order, "score", "5", "isPraise", "1");

		changeUserType(main);
		final TextView exp = (TextView) main.findViewById(R.id.yan);
		TestServer.waitFor(() -> exp.getText().toString().equals("经验值: 1次"));
		assertEquals("我是地主", text(main, R.id.tvUserType));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBanYou).getVisibility());
		assertEquals("1赞", text(main, R.id.zan1));
		assertEquals("1粉丝", text(main, R.id.fen));
		assertEquals("未认证", text(main, R.id.ren1));
		assertEquals("已设置", text(main, R.id.she));
		assertEquals("未设置", text(main, R.id.tvServiceindent));
		assertEquals("100.0", text(main, R.id.tvtotalFund));
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutCount)).getChildCount());
		assertEquals(2, ((com.quarotia.ts.ui.AutoScrollViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

		// PraiseIntentService "types"=1 reports the last known position
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(1, service.getIntExtra("types", 0));
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Robolectric.buildIntentService(PraiseIntentService.class, service).create().handleIntent();
		assertEquals("31.23", SPUtils.get(main, Constants.LAT, ""));
		assertEquals("121.47", SPUtils.get(main, Constants.LNG, ""));
		TestServer.waitFor(() -> info(guide).optDouble("lat") == 31.23);

		changeUserType(main);
		assertEquals("我是游客", text(main, R.id.tvUserType));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutYouke).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutBanYou).getVisibility());
	}

	@Test
	public void yulanOpensLooktourOnlyWhenAuthServiceAndAreaAreSet() throws Exception {
		TestServer.signUp("13900070003", "pw0003");
		MainActivity main = TestServer.startLoggedIn("13900070003", "pw0003");
		String guide = session(main);
		int guideId = (Integer) SPUtils.get(main, "userid", 0);
		changeUserType(main);
		tap(main, "预览主页");
		assertEquals("请去身份认证!", ShadowToast.getTextOfLatestToast());

		TestServer.post("auth/identityAuth.json;jsessionid=" + guide, "name", "张三", "identityNo", "110101199001011234", "picUrl", "http://p/1.jpg");
		refresh(main);
		assertEquals("审核中", text(main, R.id.ren1));
		tap(main, "预览主页");
		assertEquals("地主身份审核中,请等待审核结果!", ShadowToast.getTextOfLatestToast());

		TestServer.get().reviewAuth(guideId, false);
		refresh(main);
		tap(main, "预览主页");
		assertEquals(IdcardNo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		TestServer.post("auth/identityAuth.json;jsessionid=" + guide, "name", "张三", "identityNo", "110101199001011234", "picUrl", "http://p/1.jpg");
		TestServer.get().reviewAuth(guideId, true);
		TestServer.post("guideService/set.json;jsessionid=" + guide, "name", "游", "unit", "天", "price", "100", "comment", "c");
		TestServer.post("serviceScope/setArea.json;jsessionid=" + guide, "areaId", "12");
		refresh(main);
		assertEquals("已认证", text(main, R.id.ren1));
		assertEquals("上海", text(main, R.id.tvServiceindent));
		tap(main, "预览主页");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(guideId, next.getIntExtra("guideId", 0));
	}

	/** Switches to the tourist face and back, which reads guideInfo again (it fills the cleared experience text). */
	static void refresh(MainActivity main) {
		final TextView exp = (TextView) main.findViewById(R.id.yan);
		exp.setText("");
		changeUserType(main);
		changeUserType(main);
		TestServer.waitFor(() -> exp.length() > 0);
	}

	/** Clicks the view showing this text, or its nearest clickable parent. */
	static void tap(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		while (!v.hasOnClickListeners() && !v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static void changeUserType(MainActivity main) {
		main.findViewById(R.id.tvUserType).performClick();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String session(Context c) {
		return (String) SPUtils.get(c, "jsessionid", "");
	}

	private static String login(String phone, String pwd) throws Exception {
		return TestServer.post("user/login.json", "phone", RSAHelper.mi(phone), "pwd", RSAHelper.mi(pwd), "type", "10001")
				.getJSONObject("info").getString("jsessionid");
	}

	private static JSONObject info(String session) {
		try {
			return TestServer.post("guideMain/guideInfo.json;jsessionid=" + session).getJSONObject("info");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
