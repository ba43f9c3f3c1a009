/*
 * Logs a new tourist in, opens guide 1's page, and follows the first review's lookYouke link to
 * Master. Master's name, signature, experience, photo grid, like, focus and service link are then
 * checked against userShow/userDetail.json. The first fetch, u, fixes the expected starting
 * values. user(id) is called again inside each waitFor so every poll reads the server's current
 * state rather than that snapshot.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.guidePage;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.ui.MyGridView;
import com.quarotia.ts.ui.MyListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A reviewer's user page (Master), opened from 李明's guide page. */
@RunWith(RobolectricTestRunner.class)
public class MasterTest extends AppTest {

	private static JSONObject user(int id) {
		// Asks for the user's details without any session and returns the info object, whose
		// nickname, signature, doneTaskTimes, photoList and favCount the test reads.
		return TestServer.post("userShow/userDetail.json", "userId", "" + id).optJSONObject("info");
	}

	@Test
	public void userPagePhotosLikeFocusAndService() {
		TestServer.signUp("13900051701", "pw1234");
		TestServer.startLoggedIn("13900051701", "pw1234");
		Looktour guide = guidePage(1);
		final MyListView reviews = (MyListView) guide.findViewById(R.id.evaListView);
		TestServer.waitFor(() -> reviews.getAdapter().getCount() > 1);
		reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.lookYouke).performClick();
		final Master page = nextScreen(guide, Master.class);
		// Master receives the user id as the userId extra; 0 would mean the extra is missing.
		final int id = page.getIntent().getIntExtra("userId", 0);

		JSONObject u = user(id);
		TestServer.waitFor(() -> text(page, R.id.tvUserName).equals(user(id).optString("nickname")));
		assertEquals(u.optString("signature"), text(page, R.id.tvSignature));
		// The experience line wraps doneTaskTimes: a value of 12 shows as 经验值: 12次.
		assertEquals("经验值: " + u.optInt("doneTaskTimes") + "次", text(page, R.id.tv));

		// photos: a photo opens big; a like goes through PraiseIntentService to praisePic
		final MyGridView grid = (MyGridView) page.findViewById(R.id.gridgv);
		final JSONObject photo = u.optJSONArray("photoList").optJSONObject(0);
		TestServer.waitFor(() -> grid.getAdapter().getCount() == user(id).optJSONArray("photoList").length());
		View cell = grid.getAdapter().getView(0, null, grid);
		// Clicking photo 0 starts a viewer whose url extra must be that photo's address.
		grid.performItemClick(cell, 0, 0);
		assertEquals(photo.optString("photo"), shadowOf(page).getNextStartedActivity().getStringExtra("url"));
		cell.findViewById(R.id.layzan).performClick();
		// The cell's count goes up at once, before the server is told; for example, praiseCount 3
		// shows 4.
		assertEquals("" + (photo.optInt("praiseCount") + 1), text(cell, R.id.tvFavCount));
		// The like only starts PraiseIntentService. The test takes that recorded intent and runs
		// the service itself, and only then does the server's praiseCount rise by one.
		Intent like = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(PraiseIntentService.class, like).create().handleIntent();
		TestServer.waitFor(() -> user(id).optJSONArray("photoList").optJSONObject(0).optInt("praiseCount") == photo.optInt("praiseCount") + 1);

		// focus and unfocus change the user's fans on the server
		final int fans = u.optInt("favCount");
		// The same button both focuses and unfocuses. The toast tells which happened, and favCount
		// is read back after each click, going from fans to fans+1 and back.
		page.findViewById(R.id.ivFocus).performClick();
		TestServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fans + 1, user(id).optInt("favCount"));
		page.findViewById(R.id.ivFocus).performClick();
		TestServer.waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fans, user(id).optInt("favCount"));

		// a guide's page offers the service: -> Looktour
		assertEquals(View.VISIBLE, page.findViewById(R.id.flyfu).getVisibility());
		page.findViewById(R.id.tvServerDetail).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(Looktour.class.getName(), next.getComponent().getClassName());
		// The service detail link opens Looktour with the page's user id as guideId.
		assertEquals(id, next.getIntExtra("guideId", 0));
	}
}
