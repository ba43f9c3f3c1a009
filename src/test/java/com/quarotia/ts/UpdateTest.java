/*
 * Sets the version the server reports as latest, starts the home screen, and reads the private
 * downloadUrl field through reflection. It then clicks the parent of R.id.ban to run banben. With
 * a newer version it checks the toast, progress notification 999, the installer intent and the
 * downloaded file. With the same version it checks the toast and that no screen starts.
 * restoreVersion puts the server back to "1.0" after each test, so other tests see the default.
 */
package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quarotia.ts.core.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Update: the side menu's 版本更新 (MainActivity.banben) against checkVersion and the served download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

	@After
	public void restoreVersion() {
		// The server object is shared between tests, so a version left at "1.1" would change every
		// later startHome.
		TestServer.get().setLatestVersion("1.0");
	}

	/** checkVersion's answer is kept in the screen's downloadUrl; nothing shows it before banben. */
	private static String downloadUrl(MainActivity main) {
		try {
			// Reflection is used because, before banben, no view shows the URL.
			Field f = MainActivity.class.getDeclaredField("downloadUrl");
			f.setAccessible(true);
			return (String) f.get(main);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test instead of passing silently.
			throw new AssertionError(e);
		}
	}

	@Test
	public void banbenDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		TestServer.get().setLatestVersion("1.1");
		final MainActivity main = TestServer.startHome().get();
		// The URL is already set right after startHome, so checkVersion has answered before this
		// line.
		assertEquals(TestServer.get().baseUrl() + "download/ts-update.apk", downloadUrl(main));

		((View) main.findViewById(R.id.ban).getParent()).performClick();
		assertEquals("下载", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the download runs, notification 999 must exist with a custom contentView.
		assertNotNull(shadowOf(nm).getNotification(999).contentView);

		final File apk = new File(Constants.SAVE_PATH + "goshowyou.apk");
		TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must be given a file: URI of the APK's path under Constants.SAVE_PATH.
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals(apk.getPath(), ShadowToast.getTextOfLatestToast());
		// The content must start with "update 1.1\n", which shows the file served for version 1.1
		// was saved.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("update 1.1\n"));
		// The progress notification must be gone once the download finished.
		assertNull("progress notification left", shadowOf(nm).getNotification(999));
	}

	@Test
	public void banbenToastsWhenTheVersionIsTheLatest() {
		MainActivity main = TestServer.startHome().get();
		// Clears toasts from startup, so the assertion below sees only banben's toast.
		ShadowToast.reset();

		((View) main.findViewById(R.id.ban).getParent()).performClick();
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
