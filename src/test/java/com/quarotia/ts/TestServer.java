/*
 * Shared plumbing for the Robolectric tests. get starts one TourServer per JVM and publishes its
 * addresses as system properties. post, signUp, login and postInSession talk to that server
 * directly over HTTP, and the remaining helpers drive and read the app's screens. The app answers
 * on background pools, so the waiting helpers build on each other. waitFor idles the main looper
 * in a polling loop, and waitForAnswers adds a check of the HTTP, upload and image-loader pools.
 * startHome, failing and settle rely on these waits so that no answer leaks into a later step or
 * test. The static server and the app singletons read by reflection are state shared across tests.
 */
package com.quarotia.ts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UploadManager;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.domain.User;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.TourServer;

/**
 * Starts the server stand-in once per test JVM and points the app (Constants.HEAD_URL, the uploaded pictures' addresses)
 * and the Qiniu stand-in at it;
 * also the helpers the test classes share.
 */
public final class TestServer {
	/**
	 * Set once by get and never cleared, so every test in the JVM shares this server and its data.
	 */
	private static TourServer server;

	private TestServer() {
	}

	public static synchronized TourServer get() {
		// The method is synchronized, so the server is started at most once even if get is first
		// reached from two threads.
		if (server == null) {
			server = TourServer.start(0);
			// The properties are set right after the start, so they are in place before any screen
			// built afterwards reads them.
			System.setProperty("ts.server.url", server.baseUrl());
			System.setProperty("qiniu.upload.url", server.uploadUrl());
			System.setProperty("ts.cdn.url", server.fileUrl());
			System.setProperty("ts.images.url", server.fileUrl());
		}
		// TourshowTest synchronizes on this returned object to hold back the server's answers
		// while it taps.
		return server;
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// The budget is ten seconds; a condition that already holds returns after one idle without
		// sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that turns true on the
			// last pass still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// The sleep gives background threads time to post their answers to the main
				// looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Leaves nothing that the test started to the next test: ends the code screens' countdowns (each ends after its
	 * next tick once its screen's isgetCode is set), then waits for all answers. AppTest calls it after each test.
	 */
	public static void settle() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith("com.quarotia.ts.")) {
				// Each such thread is treated as an inner-class countdown: its enclosing object,
				// read from the synthetic this$0 field, must have an isgetCode field. That field
				// is set so the thread stops after its next tick, and waitFor then blocks until
				// the thread has died.
				ReflectionHelpers.setField(ReflectionHelpers.getField(t, "this$0"), "isgetCode", true);
				waitFor(() -> !t.isAlive());
			}
		}
		// Answers are awaited only after the countdowns end, so a tick can't post work after the
		// check.
		waitForAnswers();
	}

	/**
	 * Runs the main looper until every request, upload and picture load started so far has been answered and handled:
	 * none under way and no message due, twice in a row (a task handed to a pool's thread counts as running only once
	 * that thread has taken it).
	 */
	public static void waitForAnswers() {
		final int[] quiet = { 0 };
		// quiet is a one-element array because the lambda cannot assign a local; any busy pass
		// resets it. For example, the passes busy, idle, busy, idle, idle give 0, 1, 0, 1, 2, and
		// the wait returns on the fifth pass.
		waitFor(() -> (quiet[0] = busy() ? 0 : quiet[0] + 1) == 2);
	}

	/** Whether a request, an upload or a picture load is under way, or the main looper has a message due. */
	private static boolean busy() {
		List<Object> pools = new ArrayList<Object>();
		// Both libraries keep their pool in a private static field named EXECUTOR, read here by
		// reflection.
		pools.add(ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR"));
		pools.add(ReflectionHelpers.getStaticField(UploadManager.class, "EXECUTOR"));
		Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
		for (String pool : new String[] { "taskDistributor", "taskExecutor", "taskExecutorForCachedImages" }) {
			// Before ImageLoader has an engine, its three pools are added as null and skipped
			// below.
			pools.add(engine == null ? null : ReflectionHelpers.getField(engine, pool));
		}
		for (Object pool : pools) {
			// A pool counts as busy with an active thread or queued work; each non-null field is
			// cast to ThreadPoolExecutor.
			if (pool != null && (((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty())) {
				return true;
			}
		}
		// With every pool quiet, the last requirement is that the main looper has nothing due.
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/**
	 * Starts the home screen and waits for its version check's answer (the latest-version toast, or the update's
	 * address kept), so that the answer comes neither between a test's later steps nor in the next test.
	 */
	public static ActivityController<MainActivity> startHome() {
		// The count is taken before the screen is built, so only a toast from this home screen
		// ends the wait.
		final int toasts = latestVersionToasts();
		final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// Either outcome of the version check ends the wait: one more latest-version toast, or a
		// downloadUrl that differs from the initial empty value.
		waitFor(() -> latestVersionToasts() > toasts || !"".equals(ReflectionHelpers.getField(home.get(), "downloadUrl")));
		return home;
	}

	private static int latestVersionToasts() {
		int n = 0;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The text is read from the shadow's private text field, and only exact matches count.
			n += "当前已经是最新版本".equals(ReflectionHelpers.getField(shadowOf(t), "text")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Makes every request whose address contains this text fail as on a broken network (connection refused, through a
	 * proxy on a closed port) until the returned handle closes; closing waits for all answers first.
	 */
	public static AutoCloseable failing(final String path) {
		// The previous selector is kept so that other addresses route as before and closing can
		// restore it.
		final ProxySelector before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Matching is against the whole URI string, so the text can also hit the host or
				// the query.
				return uri.toString().contains(path) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress("127.0.0.1", 1))) : before.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Requests started while failing are answered and handled before normal routing returns,
		// so their failures can't reach a later step.
		return () -> {
			waitForAnswers();
			ProxySelector.setDefault(before);
		};
	}

	/** Posts a flat JSON object to the server as the app does and returns its reply. */
	public static JSONObject post(String path, String... keysAndValues) {
		try {
			JSONObject body = new JSONObject();
			// Keys and values alternate and all values are put as strings; an odd count throws
			// inside the try and becomes an AssertionError.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(get().baseUrl() + path).openConnection();
			// Enabling output and writing the body makes HttpURLConnection send a POST.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, and the loop stops on any count that
				// isn't positive.
				for (int n; (n = in.read(buffer)) > 0;) {
					reply.write(buffer, 0, n);
				}
			}
			// Connection errors, HTTP error statuses (getInputStream throws for them) and replies
			// that aren't JSON all become AssertionErrors.
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers an account on the server (code, then regist) as the Register screen does. */
	public static void signUp(String phone, String pwd) {
		// The code request's reply isn't checked; regist then uses the code the server recorded,
		// read through sentCode. Phone and password pass through RSAHelper.mi as the screen sends
		// them, but the code request sends the phone as typed.
		post("user/getCode4VerifyPhone.json", "phone", phone, "type", "0", "channel", "1");
		JSONObject reply = post("user/regist.json", "phone", RSAHelper.mi(phone), "verifyCode", get().sentCode(phone), "pwd", RSAHelper.mi(pwd));
		if (!reply.optBoolean("success")) {
			throw new AssertionError(reply.toString());
		}
	}

	/** Keeps phone and password as a login does and starts the home screen, which logs in with them; waits for that login. */
	public static MainActivity startLoggedIn(final String phone, String pwd) {
		// These values go under the keys phone, pswd and loginType that the home screen's
		// automatic login reads.
		SPUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
		SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", pwd);
		SPUtils.put(RuntimeEnvironment.getApplication(), "loginType", "10001");
		// The current user is captured first, so the wait needs a new User object for this phone
		// and not one left over from an earlier login.
		final User before = ApplicationManager.getInstance().getLoginUser();
		MainActivity main = startHome().get();
		waitFor(() -> {
			User u = ApplicationManager.getInstance().getLoginUser();
			return u != null && u != before && phone.equals(u.phone);
		});
		return main;
	}

	/** Logs in by phone as the app does (type 10001); returns the reply's info (jsessionid, id, imid, nickname). */
	public static JSONObject login(String phone, String pwd) {
		JSONObject reply = post("user/login.json", "phone", RSAHelper.mi(phone), "pwd", RSAHelper.mi(pwd), "openId", "", "type",
				"10001");
		// On failure the whole reply becomes the assertion message, so the server's reason shows
		// in the report.
		if (!reply.optBoolean("success")) {
			throw new AssertionError(reply.toString());
		}
		return reply.optJSONObject("info");
	}

	/** Posts as post does, in the session of a logged-in account (path + ";jsessionid=" + session, as the app calls). */
	public static JSONObject postInSession(String session, String path, String... keysAndValues) {
		// The session travels as a path parameter, so no cookie handling is needed.
		return post(path + ";jsessionid=" + session, keysAndValues);
	}

	/** Starts this screen with the intent the activity started last. */
	public static <A extends Activity> A nextScreen(Activity from, Class<A> screen) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so a second call for
		// the same start gets a different intent or none.
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Follows the intent the activity started last into the screen it names. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A nextScreen(Activity from) {
		// peek leaves the intent in place so the overload called below can consume it; the class
		// is resolved by name through the activity's class loader.
		Intent i = shadowOf(from).peekNextStartedActivity();
		assertNotNull(i);
		return nextScreen(from, (Class<A>) ReflectionHelpers.loadClass(from.getClassLoader(), i.getComponent().getClassName()));
	}

	/** Opens the guide page (Looktour) of this guide, as a row of the home screen or of a list does. */
	public static Looktour guidePage(int guideId) {
		// Only the int extra guideId is set on the intent.
		return Robolectric.buildActivity(Looktour.class, new Intent().putExtra("guideId", guideId)).setup().get();
	}

	/** Clicks the first visible view in the screen whose text contains this text (findViewsWithText), not a parent. */
	public static void tapFirstWithText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// This throws if nothing matches; FIND_VIEWS_WITH_TEXT matches a case-insensitive
		// substring, so the first hit may be longer text.
		found.get(0).performClick();
	}

	/** Whether the view shows the picture uploaded under this address: the stored bytes, decoded as small as it shows them. */
	public static boolean showsUpload(ImageView iv, String url) {
		// The stored key is the part after the first '@'; with no '@', indexOf gives -1 and the
		// whole address is used.
		byte[] stored = get().stored(url.substring(url.indexOf('@') + 1));
		// Anything other than a BitmapDrawable, or an address the server never stored, counts as
		// not showing the upload.
		if (!(iv.getDrawable() instanceof BitmapDrawable) || stored == null) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		BitmapFactory.Options sampled = new BitmapFactory.Options();
		// The sample size is the stored width divided by the shown width with integer division. A
		// 400 px picture shown at 100 px decodes at 1/4; if the picture is shown larger than
		// stored, the ratio is 0 and it decodes at full size.
		sampled.inSampleSize = BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth() / shown.getWidth();
		// sameAs requires equal dimensions, pixel format and pixels, so the sampled decode must
		// reproduce the shown bitmap exactly.
		return shown.sameAs(BitmapFactory.decodeByteArray(stored, 0, stored.length, sampled));
	}

	/** The text of the TextView with this id in a screen. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id under a view (a row, a cell). */
	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The texts of these views, joined by spaces. */
	public static String texts(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// The separator depends on the length built so far, so an empty first text suppresses
			// the next space.
			s.append(s.length() > 0 ? " " : "").append(text(a, id));
		}
		return s.toString();
	}

	/** The text of view id in the row the list's adapter makes for position. */
	public static String rowText(ListView list, int position, int id) {
		// Passing a null convertView builds a fresh row from the adapter's data, independent of
		// what is on screen.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** The EditText with this id in a screen. */
	public static EditText editText(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** The content of the popup window shown last. */
	public static View popupContent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the home screen's "我是游客"/"我是地主" switch and lets its animation run. */
	public static void changeUserType(MainActivity main) {
		main.findViewById(R.id.tvUserType).performClick();
		// idleFor moves the looper's clock one second ahead so the animation's delayed messages
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the XListView's "查看更多" footer. */
	public static void loadMore(ListView rows) {
		((ViewGroup) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)).getChildAt(0).performClick();
	}

	/** Name and distance of each guide on the server's pages 1 to pages (page(p): that page's guideList). */
	public static List<String> guidesOnServerPages(int pages, IntFunction<JSONArray> page) {
		List<String> all = new ArrayList<String>();
		// Pages are numbered from 1 and the range includes pages itself; pages of 0 or less gives
		// an empty list.
		for (int p = 1; p <= pages; p++) {
			JSONArray a = page.apply(p);
			for (int i = 0; i < a.length(); i++) {
				all.add(a.optJSONObject(i).optString("guideName") + " " + a.optJSONObject(i).optString("distance"));
			}
		}
		return all;
	}

	/** Name and distance of each guide row a list of guides shows (between its header and its footer). */
	public static List<String> guideRowsShown(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Positions 0 and count - 1 are skipped as header and footer; with a count of 2 or less no
		// rows are read.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tvSearchName) + " " + text(row, R.id.tvSearchDis));
		}
		return rows;
	}
}
