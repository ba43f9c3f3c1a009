/*
 * Walks the app's first run under Robolectric on a fixed 360x640dp xhdpi screen. WelcomeActivity's
 * pager is moved to its last page, and every pager child with a click listener is tapped to reach
 * MainActivity. The main looper then runs for three seconds so that answers settle, and the
 * first-run overlay is dismissed. Every visible non-empty text in the window is printed, and the
 * decor view is drawn into target/start.png. It checks nothing and does not extend AppTest, so
 * TestServer.settle doesn't run after it.
 */
package com.quarotia.ts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the app as Android does on a first run, against the server stand-in,
 * from WelcomeActivity through the guide pages to MainActivity; prints what the screen shows and saves
 * target/start.png. Not part of the default test run (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in at " + TestServer.get().baseUrl());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		System.out.println("WelcomeActivity: " + pager.getAdapter().getCount() + " guide pages");
		// Jumping to the last page and idling lets the pager build that page's view before the
		// children are searched.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Every child with a listener is clicked, because no view is looked up by id here.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		MainActivity main = TestServer.nextScreen(welcome, MainActivity.class);
		// There is no single condition to wait on, so the looper is simply idled every 50 ms for a
		// fixed three seconds.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The first run lays a guide picture over the home screen; a tap takes it away.
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.dl).getParent();
		// The overlay is taken to be the last child of dl's parent, the one drawn on top.
		frame.getChildAt(frame.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		System.out.println("Now showing " + main.getClass().getSimpleName() + ":");
		print(root);
		// The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
		// height is zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A hidden view, or one under a hidden ancestor, is skipped together with its whole
		// subtree.
		if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
			return;
		}
		// Buttons and EditTexts are TextView subclasses, so their non-empty texts print too,
		// indented two spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
