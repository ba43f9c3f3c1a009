/*
 * Opens the first home-list row into Tourshow and checks the post's text and picture count, the
 * photo carousel's arrows, and the call button that opens Looktour. shown finds which picture an
 * ImageView displays by matching its bitmap in the image loader's memory cache. The last part
 * holds the server's lock while two fresh screens are built and their arrows tapped, then checks
 * where both carousels land once the photos arrive.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.tapFirstWithText;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarotia.ts.ui.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A home row opens the show post: its pictures, the user's photo carousel, call -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class TourshowTest extends AppTest {

	/** The address of the picture the view shows (the image loader's memory cache key of its bitmap). */
	private static String shown(ImageView iv) {
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		for (String key : cache.keys()) {
			// Bitmaps are compared by identity, so only a bitmap that is the cached object
			// matches, and a view without a BitmapDrawable never does.
			if (iv.getDrawable() instanceof BitmapDrawable && cache.get(key) == ((BitmapDrawable) iv.getDrawable()).getBitmap()) {
				return key;
			}
		}
		// With no match the result holds no file name, so the waits below keep polling.
		return "";
	}

	@Test
	public void homeRowShowsPostCarouselAndCallsTheGuide() {
		MainActivity main = TestServer.startHome().get();
		MyListView list = (MyListView) main.findViewById(R.id.mianListView);
		final ListAdapter rows = list.getAdapter();
		// The list fills asynchronously; six rows are expected before row 0 is clicked.
		TestServer.waitFor(() -> rows.getCount() == 6);
		list.performItemClick(rows.getView(0, null, list), 0, 0);

		final Tourshow show = nextScreen(main, Tourshow.class);
		assertEquals("李明", text(show, R.id.tvname));
		assertEquals("秋天的胡同最好看，约起！", text(show, R.id.tvshowContent));
		// the post's two pictures from its JSON array
		assertEquals(2, ((LinearLayout) show.findViewById(R.id.layoutBottomPic)).getChildCount());

		// the user's photos (getList(userId, 2)): g1_1, g1_2, g1_s
		final ImageView iv = (ImageView) show.findViewById(R.id.ing);
		TestServer.waitFor(() -> shown(iv).contains("g1_1.jpg"));
		tapFirstWithText(show, ">");
		// With the photos in the order g1_1, g1_2, g1_s, right moves from the first to the second,
		// and the left taps below go back to the first and then wrap to the last.
		TestServer.waitFor(() -> shown(iv).contains("g1_2.jpg"));
		tapFirstWithText(show, "<");
		TestServer.waitFor(() -> shown(iv).contains("g1_1.jpg"));
		tapFirstWithText(show, "<");
		TestServer.waitFor(() -> shown(iv).contains("g1_s.jpg"));

		tapFirstWithText(show, "联系地主");
		Intent next = shadowOf(show).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		// The call intent must carry guideId 1, matching the post's author.
		assertEquals(1, next.getIntExtra("guideId", 0));

		// arrows tapped before the photos arrive (the server answers none while the test holds it): right three times,
		// left twice, then left again once they are there
		Tourshow right, left;
		synchronized (TestServer.get()) {
			right = Robolectric.buildActivity(Tourshow.class, show.getIntent()).setup().get();
			left = Robolectric.buildActivity(Tourshow.class, show.getIntent()).setup().get();
			// These taps land while no photos have loaded yet.
			for (int i = 0; i < 3; i++) {
				tapFirstWithText(right, ">");
			}
			tapFirstWithText(left, "<");
			tapFirstWithText(left, "<");
		}
		final ImageView r = (ImageView) right.findViewById(R.id.ing), l = (ImageView) left.findViewById(R.id.ing);
		// Both screens must still show the first photo, so arrow taps made before the list arrived
		// don't shift the position.
		TestServer.waitFor(() -> shown(r).contains("g1_1.jpg") && shown(l).contains("g1_1.jpg"));
		tapFirstWithText(left, "<");
		// After loading, a single left wraps to the last photo, just as in the first screen.
		TestServer.waitFor(() -> shown(l).contains("g1_s.jpg"));
	}
}
