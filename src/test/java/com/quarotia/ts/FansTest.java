/*
 * Checks focusing from both sides. Tapping focus on a guide's page adds the guide to the tourist's
 * focus list and the tourist to the guide's fans list, and each row opens Master with that user's
 * id. Tapping focus again empties the tourist's list. A second test pages the focus list and
 * checks that a failed page-2 request is asked again rather than skipped. The lists show two extra
 * rows around their data, and the first data row sits at position 1, hence the +2 in every count.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.guidePage;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Focus and unfocus on a guide's page show in "我的关注" (MyAttention) and the guide's "我的粉丝" (Tour_MyFans) -> Master. */
@RunWith(RobolectricTestRunner.class)
public class FansTest extends AppTest {

	@Test
	public void focusShowsInBothListsAndUnfocusEmptiesMine() {
		// In both arrays index 0 is the user id, used in display names, in guidePage and in
		// Master's extra.
		String[] g = guide("13900060071"), t = account("13900060072");
		MainActivity main = TestServer.startLoggedIn("13900060072", PWD);
		focus(g, "关注成功");
		click(main, "我的关注");
		MyAttention focused = nextScreen(main);
		assertRowOpensMaster(focused, R.id.attListView, "用户" + g[0], g[0]);

		// Logging in as the guide checks the reverse list.
		main = TestServer.startLoggedIn("13900060071", PWD);
		click(main, "我的粉丝");
		assertRowOpensMaster(nextScreen(main), R.id.fansListView, "用户" + t[0], t[0]);

		main = TestServer.startLoggedIn("13900060072", PWD);
		focus(g, "取消关注");
		click(main, "我的关注");
		MyAttention none = nextScreen(main);
		// With no focus left, the empty-list image is shown.
		TestServer.waitFor(() -> none.findViewById(R.id.ivAttentions).getVisibility() == View.VISIBLE);
	}

	@Test
	public void failedLoadMoreAsksForThatPageAgain() throws Exception {
		String[] me = account("13900060080");
		// Eleven focused guides fill page 1 with ten rows and leave one row for page 2: i = 1 to 6
		// are the seeded guide ids, and i = 7 to 11 sign up 13900060081 to 13900060085 and focus
		// on their ids.
		for (int i = 1; i <= 11; i++) { // the six seeded guides and five new accounts
			postInSession(me[1], "favorite/focus.json", "guideId", i <= 6 ? "" + i : account("1390006008" + (i - 6))[0]);
		}
		MainActivity main = TestServer.startLoggedIn("13900060080", PWD);
		click(main, "我的关注");
		ListView rows = (ListView) nextScreen(main).findViewById(R.id.attListView);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 10 + 2);
		// While the object is open, the myFocus request fails. The load-more after it must ask for
		// page 2 again and end at 11 + 2 rows; if the failed page had been counted as loaded, it
		// would ask for page 3 and stay at 12.
		try (AutoCloseable down = TestServer.failing("favorite/myFocus")) { // the request for page 2 fails
			TestServer.loadMore(rows);
		}
		TestServer.loadMore(rows);
		TestServer.waitForAnswers();
		assertEquals(11 + 2, rows.getAdapter().getCount());
	}

	/** Taps the focus icon on the guide's page once its state has come from the server. */
	private static void focus(String[] guide, String toast) {
		Looktour page = guidePage(Integer.parseInt(guide[0]));
		TestServer.waitFor(() -> ("用户" + guide[0]).equals(text(page, R.id.tvUserName)));
		// The same tap toggles focus, so the expected toast tells which way it went.
		page.findViewById(R.id.ivFocus).performClick();
		TestServer.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertRowOpensMaster(Activity screen, int list, String name, String userId) {
		ListView rows = (ListView) screen.findViewById(list);
		// One data row plus the two extra rows, with the data row at position 1.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(name, text(row, R.id.tvFunsName));
		row.findViewById(R.id.layoutFans).performClick();
		Intent master = shadowOf(screen).getNextStartedActivity();
		// The class name and the id are joined into one string so a single assertion reports both
		// on a mismatch.
		assertEquals(Master.class.getName() + " " + userId,
				master.getComponent().getClassName() + " " + master.getIntExtra("userId", 0));
	}
}
