package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarotia.ts.ui.MyListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: a home row opens the show post: its pictures, the user's photo carousel, call -> Looktour. */
@RunWith(RobolectricTestRunner.class)
public class TourshowTest {

	private static void tap(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The address of the picture the view shows (the image loader's memory cache key of its bitmap). */
	private static String shown(ImageView iv) {
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		for (String key : cache.keys()) {
			if (iv.getDrawable() instanceof BitmapDrawable && cache.get(key) == ((BitmapDrawable) iv.getDrawable()).getBitmap()) {
				return key;
			}
		}
		return "";
	}

	@Test
	public void homeRowShowsPostCarouselAndCallsTheGuide() {
		TestServer.get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyListView list = (MyListView) main.findViewById(R.id.mianListView);
		final ListAdapter rows = list.getAdapter();
		TestServer.waitFor(() -> rows.getCount() == 6);
		list.performItemClick(rows.getView(0, null, list), 0, 0);

		Intent next = shadowOf(main).getNextStartedActivity();
		final Tourshow show = Robolectric.buildActivity(Tourshow.class, next).setup().get();
		assertEquals("李明", ((TextView) show.findViewById(R.id.tvname)).getText().toString());
		assertEquals("秋天的胡同最好看，约起！", ((TextView) show.findViewById(R.id.tvshowContent)).getText().toString());
		// the post's two pictures from its JSON array
		assertEquals(2, ((LinearLayout) show.findViewById(R.id.layoutBottomPic)).getChildCount());

		// the user's photos (getList(userId, 2)): g1_1, g1_2, g1_s
		final ImageView iv = (ImageView) show.findViewById(R.id.ing);
		TestServer.waitFor(() -> shown(iv).contains("g1_1.jpg"));
		tap(show, ">");
		TestServer.waitFor(() -> shown(iv).contains("g1_2.jpg"));
		tap(show, "<");
		TestServer.waitFor(() -> shown(iv).contains("g1_1.jpg"));
		tap(show, "<");
		TestServer.waitFor(() -> shown(iv).contains("g1_s.jpg"));

		tap(show, "联系地主");
		next = shadowOf(show).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("guideId", 0));
	}
}
