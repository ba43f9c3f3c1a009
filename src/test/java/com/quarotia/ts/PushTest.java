/*
 * Exercises the app's push handling by broadcasting the intents the JPush service delivers and
 * checking what the app does with them. It covers the alias saved at login, a tapped notification
 * carrying an order, and a custom message forwarded to the home screen. push() lets pending work
 * run before each check reads toasts, started screens or sent broadcasts.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.tool.SPUtils;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Push through the JPush stand-in: the alias at login, a tapped order notification, a custom message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

	/** What the push service sends to the app's receiver (com.quarotia.ts.push.MyReceiver in the manifest). */
	private static void push(String action, String extra, String key, String value) {
		// The JSON extras ride under EXTRA_EXTRA, and the text goes under the given key:
		// EXTRA_ALERT for a notification, EXTRA_MESSAGE for a custom message.
		Intent intent = new Intent(action).addCategory("com.quarotia.ts").putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(key, value));
		// An always-true condition lets queued work, including the receiver, run once.
		TestServer.waitFor(() -> true);
	}

	private static List<Intent> forwarded() {
		// Keeps only the intents the app rebroadcast to MainActivity, dropping the pushes sent
		// above.
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		all.removeIf(i -> !MainActivity.MESSAGE_RECEIVED_ACTION.equals(i.getAction()));
		return all;
	}

	@Test
	public void tappedOrderNotificationOpensTheOrder() throws Exception {
		TestServer.signUp("13900080021", "pw0021");
		TestServer.signUp("13900080022", "pw0022");
		// Both accounts log in on the server directly, so the order and its message exist before
		// the app starts.
		JSONObject guide = TestServer.login("13900080021", "pw0021"), tourist = TestServer.login("13900080022", "pw0022");
		String g = guide.optString("jsessionid");
		postInSession(g, "guideService/set.json", "name", "夜游外滩", "unit", "次", "price", "150", "comment", "");
		postInSession(tourist.optString("jsessionid"), "operateOrder/newOrder.json",
				"guideId", guide.optString("id"), "count", "2", "couponInfoId", "0");
		// The guide's message list, read straight from the server, supplies the message for the
		// new order; its whole JSON, orderNo included, becomes the push extras.
		JSONObject message = postInSession(g, "jpush/msgList.json").optJSONArray("info").getJSONObject(0);

		TestServer.startLoggedIn("13900080021", "pw0021");
		Application app = RuntimeEnvironment.getApplication();
		// After login the alias read back from the "jpush" preferences must be the user's
		// jiguangid.
		assertEquals(ApplicationManager.getInstance().getLoginUser().jiguangid,
				app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, message.toString(), JPushInterface.EXTRA_ALERT, message.optString("msg"));
		// The notification's screen is started from the application, so it is read from the
		// application's shadow rather than an activity's.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Paidorder2.class.getName(), intent.getComponent().getClassName());
		final Paidorder2 order = Robolectric.buildActivity(Paidorder2.class, intent).setup().get();
		final String no = message.getString("orderNo");
		// The order number appears only after the detail has loaded; the tourist's nickname and
		// the service name then confirm it is the same order.
		TestServer.waitFor(() -> ("订单编号:" + no).equals(text(order, R.id.tvorderNo)));
		assertEquals("游客名称:" + tourist.optString("nickname"), text(order, R.id.tvGuideName));
		assertEquals("夜游外滩", text(order, R.id.tvServiceName));

		// a notification that names no order opens nothing
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg\":\"欢迎\"}", JPushInterface.EXTRA_ALERT, "欢迎");
		// Without orderNo in the extras, no screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void customMessageReachesTheHomeScreenOnlyInFront() {
		TestServer.signUp("13900080023", "pw0023");
		// With phone and password saved before the home screen starts, it logs in by itself; the
		// wait below holds until the login user is set.
		SPUtils.put(RuntimeEnvironment.getApplication(), "phone", "13900080023");
		SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", "pw0023");
		ActivityController<MainActivity> home = TestServer.startHome();
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);

		// Resetting makes the check below read only the toast this push causes.
		ShadowToast.reset();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"news\"}", JPushInterface.EXTRA_MESSAGE, "新的地主加入了");
		// While in front, the home screen toasts the message and extras in this exact layout, each
		// followed by a newline.
		assertEquals("message : 新的地主加入了\nextras : {\"type\":\"news\"}\n", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = forwarded();
		assertEquals(1, sent.size());
		assertEquals("新的地主加入了", sent.get(0).getStringExtra(MainActivity.KEY_MESSAGE));
		assertEquals("{\"type\":\"news\"}", sent.get(0).getStringExtra(MainActivity.KEY_EXTRAS));
		boolean toHome = false;
		// Looks for a registration that pairs MainActivity's MessageReceiver with the forwarding
		// action.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			toHome |= w.broadcastReceiver instanceof MainActivity.MessageReceiver
					&& w.intentFilter.hasAction(MainActivity.MESSAGE_RECEIVED_ACTION);
		}
		assertTrue("MainActivity's MessageReceiver is not registered", toHome);

		home.pause();
		ShadowToast.reset();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "", JPushInterface.EXTRA_MESSAGE, "没人看见");
		// The count stays at one and no toast appears, so a message that arrives while the home
		// screen is paused is not forwarded.
		assertEquals(1, forwarded().size());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
