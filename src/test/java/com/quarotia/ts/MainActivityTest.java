/*
 * Starts the home screen through TestServer and waits until the picture pager and the list of
 * guide shows have filled from the server. It then checks the version toast and that clicking the
 * list's last row pages on.
 */
package com.quarotia.ts;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.quarotia.ts.ui.AutoScrollViewPager;
import com.quarotia.ts.ui.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen (tourist face) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void homeShowsPicturesGuideShowsAndPagesOn() {
		MainActivity main = TestServer.startHome().get();
		final AutoScrollViewPager pager = (AutoScrollViewPager) main.findViewById(R.id.viewpager);
		final ListAdapter rows = ((MyListView) main.findViewById(R.id.mianListView)).getAdapter();
		// five shows a page, plus the footer
		TestServer.waitFor(() -> pager.getAdapter().getCount() == 3 && rows.getCount() == 6);
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

		// Position count minus one is the footer. Clicking it asks for the next page, which here
		// brings two more shows, so six rows become eight with the footer still last.
		rows.getView(rows.getCount() - 1, null, null).performClick();
		TestServer.waitFor(() -> rows.getCount() == 8);
	}
}
