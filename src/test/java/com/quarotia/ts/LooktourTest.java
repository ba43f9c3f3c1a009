/*
 * Tests the guide page of guide 1: the introduction, the photo grid with enlarging and likes, and
 * the paged reviews. It also covers the service tab, focus toggling checked against the server's
 * fan count, dialing, chat, and the order count with booking into Buyserv. Further cases are
 * booking after the service failed to load, and the toasts for a logged-out user and for a guide's
 * own page. open logs in first unless the phone is null, guide reads guideDetail for guide 1 from
 * the server, and next takes the page's next started intent.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.guidePage;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.ui.MyGridView;
import com.quarotia.ts.ui.MyListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The guide page (Looktour). */
@RunWith(RobolectricTestRunner.class)
public class LooktourTest extends AppTest {

	/** 李明's page (guide 1; TourshowTest, SearchActivityTest, LookBtourTest and TuijianTest reach it from the home screen), logged in with phone unless null. */
	private static Looktour open(String phone) {
		if (phone != null) {
			TestServer.signUp(phone, "pw1234");
			TestServer.startLoggedIn(phone, "pw1234");
		}
		return guidePage(1);
	}

	private static JSONObject guide() {
		// guide fetches again on every call, so assertions compare with the server's current
		// state.
		return TestServer.post("guideShow/guideDetail.json", "guideId", "1").optJSONObject("info");
	}

	private static Intent next(Looktour page) {
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void introductionPhotosLikeAndReviews() {
		final Looktour page = open("13900051601");
		TestServer.waitFor(() -> text(page, R.id.tvUserName).equals("李明"));
		assertEquals("土生土长的北京人，导游八年。", text(page, R.id.buxian1));
		// The review count on the page must equal the server's.
		assertEquals(guide().optString("evaluateCount"), text(page, R.id.tvEvaluateCount));

		// the photo grid: a photo opens big, a like goes through PraiseIntentService to praisePic
		final MyGridView grid = (MyGridView) page.findViewById(R.id.gridgv);
		final JSONObject photo = guide().optJSONArray("guidePicList").optJSONObject(0);
		// Waits until the grid has one cell per photo on the server.
		TestServer.waitFor(() -> grid.getAdapter().getCount() == guide().optJSONArray("guidePicList").length());
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		Intent big = next(page);
		assertEquals(photo.optString("photo"), big.getStringExtra("url"));
		// Setting up BigImageActivity with this intent checks that it starts from it.
		Robolectric.buildActivity(BigImageActivity.class, big).setup();

		final int likes = photo.optInt("praiseCount");
		cell.findViewById(R.id.layzan).performClick();
		// The like count rises on screen at once; the server's count changes only when the started
		// PraiseIntentService runs.
		assertEquals("" + (likes + 1), text(cell, R.id.tvFavCount));
		Intent like = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(PraiseIntentService.class, like).create().handleIntent();
		TestServer.waitFor(() -> guide().optJSONArray("guidePicList").optJSONObject(0).optInt("praiseCount") == likes + 1);

		// reviews, five a page: the footer loads the next page; a reviewer opens Master
		final MyListView reviews = (MyListView) page.findViewById(R.id.evaListView);
		// Asking for 100 a page gets all reviews in one answer, which gives the total.
		final int all = TestServer.post("guideShow/evaluateList.json", "guideId", "1", "pageSize", "100").optJSONObject("info")
				.optJSONArray("evaluateList").length();
		TestServer.waitFor(() -> text(page, R.id.tvEvaCount).equals("评论：共5条"));
		ListAdapter a = reviews.getAdapter();
		// The last adapter row is the footer, and one click on it loads the next page, after which
		// the count text shows all reviews.
		a.getView(a.getCount() - 1, null, reviews).performClick();
		TestServer.waitFor(() -> text(page, R.id.tvEvaCount).equals("评论：共" + all + "条"));
		a.getView(0, null, reviews).findViewById(R.id.lookYouke).performClick();
		Intent master = next(page);
		assertEquals(Master.class.getName(), master.getComponent().getClassName());
		assertEquals(2, master.getIntExtra("userId", 0)); // 王芳 wrote the first review
	}

	@Test
	public void serviceFocusDialChatAndBook() {
		final Looktour page = open("13900051602");
		TestServer.waitFor(() -> text(page, R.id.tvUserName).equals("李明"));
		// the 服务项目 tab (Robolectric's TabHost keeps the tabs without indicator views to tap)
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
		TestServer.waitFor(() -> text(page, R.id.tvServiceName).equals("北京胡同一日游"));
		assertEquals("300.0/天", text(page, R.id.tvUnit));
		Gallery gallery = (Gallery) page.findViewById(R.id.gallery);
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		// Gallery item 0 opens the service's picture by its URL.
		assertEquals(true, next(page).getStringExtra("url").endsWith("pic/g1_s.jpg"));

		// focus and unfocus change the guide's fans on the server
		final int fans = guide().optInt("favCount");
		page.findViewById(R.id.ivFocus).performClick();
		TestServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fans + 1, guide().optInt("favCount"));
		page.findViewById(R.id.ivFocus).performClick();
		TestServer.waitFor(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(fans, guide().optInt("favCount"));

		page.findViewById(R.id.calltour).performClick();
		PopupWindow dial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		dial.getContentView().findViewById(R.id.callp).performClick();
		// The dial popup's call button starts a tel: intent, and cancel closes the popup.
		assertEquals("tel:4000000000", next(page).getData().toString());
		dial.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(dial.isShowing());

		page.findViewById(R.id.lianxiby).performClick();
		Intent chat = next(page);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("ts1", chat.getStringExtra("userId"));

		// count - and +, then book: Buyserv shows the OrderDetail kept in ApplicationManager
		page.findViewById(R.id.qubuy).performClick();
		assertEquals("你还没有选择服务项目", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 3; i++) {
			page.findViewById(R.id.tvjiah).performClick();
		}
		page.findViewById(R.id.tvjianh).performClick();
		assertEquals("2", text(page, R.id.tvOrderNumber));
		page.findViewById(R.id.qubuy).performClick();
		// Booking stores the OrderDetail in ApplicationManager, and Buyserv shows it.
		OrderDetail d = ApplicationManager.getInstance().getOrderDetail();
		assertEquals("1 1 2 北京胡同一日游 300.0/天 李明", d.guideId + " " + d.sercieid + " " + d.count + " " + d.serviceName + " "
				+ d.price + "/" + d.unit + " " + d.nickname);
		Buyserv buy = nextScreen(page, Buyserv.class);
		assertEquals("2", text(buy, R.id.tvSericeCount));
		// The total is 2 × 300.0 = 600.0.
		assertEquals("服务总价：￥600.0", text(buy, R.id.tvServiceAllPrice));
	}

	@Test
	public void bookingStopsWhenTheServiceFailedToLoad() throws Exception {
		Looktour page = open("13900051604");
		// serviceDetail fails only inside the try, while the tab loads the service, so the page is
		// left with no service.
		try (AutoCloseable down = TestServer.failing("serviceDetail")) {
			((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
		}
		// Even with a count above zero, booking stops with the load-failed toast and starts
		// nothing.
		page.findViewById(R.id.tvjiah).performClick();
		page.findViewById(R.id.qubuy).performClick();
		assertEquals("服务项目加载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(page));
	}

	@Test
	public void selfChecksToast() {
		// logged out
		Looktour page = open(null);
		page.findViewById(R.id.ivFocus).performClick();
		assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
		// Without a login, focus and booking both open Login, and focus also shows a toast.
		assertEquals(Login.class.getName(), next(page).getComponent().getClassName());
		page.findViewById(R.id.qubuy).performClick();
		assertEquals(Login.class.getName(), next(page).getComponent().getClassName());

		// my own page
		TestServer.signUp("13900051603", "pw1234");
		TestServer.startLoggedIn("13900051603", "pw1234");
		// Login stored the user's own guideId, and opening that page brings up the self checks.
		int me = (Integer) SPUtils.get(RuntimeEnvironment.getApplication(), "guideId", -1);
		page = guidePage(me);
		page.findViewById(R.id.ivFocus).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.qubuy).performClick();
		assertEquals("不能购买自己的服务", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.lianxiby).performClick();
		assertEquals("不能联系自己", ShadowToast.getTextOfLatestToast());
	}
}
