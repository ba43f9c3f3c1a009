package com.quarotia.ts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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
}
