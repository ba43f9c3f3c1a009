/*
 * The first test starts with fresh preferences, moves the guide pager to its last page and clicks
 * it. It then expects MainActivity to start and isGuidePage to be stored as true. The second test
 * stores isGuidePage first and expects a single page, with MainActivity starting only between 1.4
 * s and 1.6 s of main-looper time.
 */
package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first run shows three guide pages and the last one opens MainActivity; later runs go on after 1.5 s. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

	@Test
	public void firstRunGoesThroughTheGuidePages() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Running the main looper lets the pager lay out its current page before its children are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Every child with a click listener is clicked, rather than one at a fixed index.
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, SPUtils.get(welcome, "isGuidePage", false));
	}

	@Test
	public void laterRunShowsOnePageThenMainActivity() {
		SPUtils.put(RuntimeEnvironment.getApplication(), "isGuidePage", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		// No start by 1400 ms, then a start by 1600 ms; together these bracket the 1.5 s delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
