/*
 * Covers MainActivity's automatic login at start, either by saved phone and password or by a saved
 * openId and loginType, and the side-menu entries wired through android:onClick handler names. The
 * helpers tap, find and opened work together: they find a view by its declared handler name by
 * walking the view tree and reading its click listener through reflection, click it, run the main
 * looper, and return the activity class the click started. Where an entry leads depends on login
 * state. Logged out, entries lead to Login; logged in, they lead to their own screens; logged in
 * without a phone, the PHONE_ONLY entries lead to Bingphone. Tests that log in wait on the imLogin
 * preference before checking what the login filled in.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluemor.reddotface.view.DragLayout;
import com.easemob.chat.EMChatManager;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Auto-login at start and the side menu of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTest {

	/** The entries that need a saved phone. */
	static final String[] PHONE_ONLY = { "oder", "Idcard", "servicef", "fuwu_click", "shouyi_onclick", "pingjia_click", "alipys" };

	@Test
	public void autoLoginByPhoneFillsMenuSetsAliasAndLogsIntoIm() {
		TestServer.signUp("13900040001", "pw3");
		JSONObject me = TestServer.login("13900040001", "pw3");
		// The logo is changed on the server before the app starts, so the later assertion on
		// user.logo shows that the automatic login fetched the account from the server.
		postInSession(me.optString("jsessionid"), "photo/updateLogo.json", "logo", TestServer.get().baseUrl() + "pic/logo.png");

		MainActivity main = TestServer.startLoggedIn("13900040001", "pw3");
		final Context app = RuntimeEnvironment.getApplication();
		// The user, the push alias and the chat user are only read after imLogin turns true, so
		// the assertions below see the whole login chain done, not a half-finished state.
		TestServer.waitFor(() -> (Boolean) SPUtils.get(app, "imLogin", false));
		User user = ApplicationManager.getInstance().getLoginUser();
		assertEquals(me.optInt("id"), user.id);
		assertEquals("用户" + user.id, text(main, R.id.tv1));
		assertEquals("13900040001", text(main, R.id.hao));
		assertEquals(TestServer.get().baseUrl() + "pic/logo.png", user.logo);
		// The push alias is "ts" followed by the user id, read from the private "jpush"
		// preferences file; for user id 7 it would be "ts7".
		assertEquals("ts" + user.id, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
		assertEquals(user.imid, EMChatManager.getInstance().getCurrentUser());
		final ImageView icon = (ImageView) main.findViewById(R.id.ivUserIcon);
		// the server's 320x180 picture, not the 160x120 placeholder
		TestServer.waitFor(() -> icon.getDrawable().getIntrinsicWidth() * 9 == icon.getDrawable().getIntrinsicHeight() * 16);
	}

	@Test
	public void autoLoginByOpenIdKeepsTheAccount() {
		Context app = RuntimeEnvironment.getApplication();
		SPUtils.put(app, "openId", "wx-13900040002");
		SPUtils.put(app, "loginType", "10002");
		// Only openId and loginType are saved and no phone, so the start-up login has to go by
		// openId.
		TestServer.startHome();
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		int id = ApplicationManager.getInstance().getLoginUser().id;
		// A second login with the same openId and type, empty encrypted phone and password, must
		// come back with the id the app got at start. This shows both logins map to one account.
		JSONObject again = TestServer.post("user/login.json", "phone", RSAHelper.mi(""), "pwd", RSAHelper.mi(""),
				"openId", RSAHelper.mi("wx-13900040002"), "type", "10002").optJSONObject("info");
		assertEquals(id, again.optInt("id"));
		// An account made by openId alone has an empty phone, the state the Bingphone test below
		// relies on.
		assertTrue(ApplicationManager.getInstance().getLoginUser().phone.isEmpty());
	}

	@Test
	public void menuTogglesLoggedOutEntriesOpenLoginAndBackTwiceLeaves() {
		MainActivity main = TestServer.startHome().get();
		DragLayout dl = (DragLayout) main.findViewById(R.id.dl);
		// Each toggleMenu click flips DragLayout between Open and Close. While it is open, child 0
		// must be visible.
		tap(main, "toggleMenu");
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		assertEquals(View.VISIBLE, dl.getChildAt(0).getVisibility());
		tap(main, "toggleMenu");
		assertEquals(DragLayout.Status.Close, dl.getStatus());

		// The toast is reset each round, so a toast left by the previous entry cannot satisfy this
		// entry's check.
		for (String entry : new String[] { "oder", "favor", "fans", "myauto", "msg_click", "changeUserType" }) {
			ShadowToast.reset();
			assertEquals(entry, Login.class, opened(main, entry));
			assertEquals("你还没有登录呢 ,快去登录吧 !", ShadowToast.getTextOfLatestToast());
		}
		// info and login also lead to Login but are not checked for the toast. about and share
		// open without any login.
		assertEquals(Login.class, opened(main, "info"));
		assertEquals(Login.class, opened(main, "login"));
		assertEquals(AboutActivity.class, opened(main, "about"));
		assertEquals(ShareActivity.class, opened(main, "share"));

		// other keys (volume) are left to the system
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back press only shows the press-again toast and keeps the activity. The second
		// one, sent straight after, finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void loggedInEntriesOpenTheirScreens() {
		TestServer.signUp("13900040003", "pw4");
		MainActivity main = TestServer.startLoggedIn("13900040003", "pw4");
		final Context app = RuntimeEnvironment.getApplication();
		// Waits as in the first test, so the menu handlers see a logged-in user when the entries
		// are tapped.
		TestServer.waitFor(() -> (Boolean) SPUtils.get(app, "imLogin", false));
		// With a user logged in, info and login both lead to WhoText2 instead of Login.
		assertEquals(WhoText2.class, opened(main, "info"));
		assertEquals(WhoText2.class, opened(main, "login"));
		assertEquals(WhoText3.class, opened(main, "oder"));
		assertEquals(WhoText4.class, opened(main, "favor"));
		assertEquals(Tour_MyFans.class, opened(main, "fans"));
		assertEquals(MyAttention.class, opened(main, "myauto"));
		assertEquals(MessageActivity.class, opened(main, "msg_click"));
	}

	@Test
	public void withoutPhonePhoneOnlyEntriesOpenBingphone() {
		// An openId-only start-up login leaves the phone empty, so every PHONE_ONLY entry must
		// start Bingphone.
		Context app = RuntimeEnvironment.getApplication();
		SPUtils.put(app, "openId", "qq-13900040004");
		SPUtils.put(app, "loginType", "10004");
		MainActivity main = TestServer.startHome().get();
		TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		for (String entry : PHONE_ONLY) {
			assertEquals(entry, Bingphone.class, opened(main, entry));
		}
	}

	/** Clicks the view whose android:onClick names handler (the first one in the layout). */
	static View tap(Activity activity, String handler) {
		// The whole window is searched from the decor view. When several views name the same
		// handler, the first one in depth-first order is clicked, and assertNotNull reports the
		// handler name when none matches.
		View v = find(activity.getWindow().getDecorView(), handler);
		assertNotNull(handler, v);
		v.performClick();
		// Idling the main looper runs whatever the click posted, so the started activity and the
		// toasts are in place when the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/**
	 * Matches v itself first, then its children in order, depth first, and returns the first hit
	 * or null. A listener that comes from an android:onClick attribute is a
	 * DeclaredOnClickListener holding the method name in mMethodName.
	 */
	private static View find(View v, String handler) {
		Object info = ReflectionHelpers.getField(v, "mListenerInfo");
		// A view that never got any listener has no ListenerInfo at all, hence the null check
		// before reading the click listener.
		Object l = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
		if (l != null && l.getClass().getSimpleName().equals("DeclaredOnClickListener")
				&& handler.equals(ReflectionHelpers.getField(l, "mMethodName"))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), handler);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a TextView under v shows a text containing part. */
	static boolean shows(View v, String part) {
		// The results of v and all its children are ORed, so the whole subtree is always walked,
		// even after a match.
		boolean found = v instanceof TextView && ((TextView) v).getText().toString().contains(part);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found |= shows(((ViewGroup) v).getChildAt(i), part);
		}
		return found;
	}

	/** Taps the entry and returns the screen it started. */
	static Class<?> opened(Activity activity, String handler) {
		tap(activity, handler);
		// getNextStartedActivity takes the intent off the queue. Each call therefore sees the next
		// start not yet taken, which is the one from its own tap when the caller has taken the
		// earlier ones.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(handler, next);
		// The class is loaded by the name in the intent's component, so tests can compare it with
		// class literals.
		return ReflectionHelpers.loadClass(activity.getClassLoader(), next.getComponent().getClassName());
	}
}
