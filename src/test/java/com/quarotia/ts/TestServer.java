package com.quarotia.ts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.tool.RSAHelper;
import com.quarotia.ts.tool.SPUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.TourServer;

/** Starts the server stand-in once per test JVM and points the app (Constants.HEAD_URL) and the Qiniu stand-in at it. */
public final class TestServer {
	private static TourServer server;

	private TestServer() {
	}

	public static synchronized TourServer get() {
		if (server == null) {
			server = TourServer.start(0);
			System.setProperty("ts.server.url", server.baseUrl());
			System.setProperty("qiniu.upload.url", server.uploadUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts a flat JSON object to the server as the app does and returns its reply. */
	public static JSONObject post(String path, String... keysAndValues) {
		try {
			JSONObject body = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put(keysAndValues[i], keysAndValues[i + 1]);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(get().baseUrl() + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					reply.write(buffer, 0, n);
				}
			}
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers an account on the server (code, then regist) as the Register screen does. */
	public static void signUp(String phone, String pwd) {
		String code = post("user/getCode4VerifyPhone.json", "phone", phone, "type", "0", "channel", "1").optString("info");
		JSONObject reply = post("user/regist.json", "phone", RSAHelper.mi(phone), "verifyCode", code, "pwd", RSAHelper.mi(pwd));
		if (!reply.optBoolean("success")) {
			throw new AssertionError(reply.toString());
		}
	}

	/** Keeps phone and password as a login does and starts the home screen, which logs in with them. */
	public static MainActivity startLoggedIn(String phone, String pwd) {
		SPUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
		SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", pwd);
		SPUtils.put(RuntimeEnvironment.getApplication(), "loginType", "10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ApplicationManager.getInstance().getUser_2() != null);
		return main;
	}
}
