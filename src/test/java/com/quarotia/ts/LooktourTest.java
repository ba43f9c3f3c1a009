package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.service.PraiseIntentService;
import com.quarotia.ts.tool.SPUtils;
import com.quarotia.ts.ui.MyGridView;
import com.quarotia.ts.ui.MyListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16: the guide page (Looktour) of 李明, reached from the home screen's first show. */
@RunWith(RobolectricTestRunner.class)
public class LooktourTest {

	/** Home (logged in with phone unless null) -> first show (Tourshow) -> 联系地主 -> Looktour. */
	private static Looktour open(String phone) {
		MainActivity main;
		if (phone == null) {
			TestServer.get();
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
		} else {
			TestServer.signUp(phone, "pw1234");
			main = TestServer.startLoggedIn(phone, "pw1234");
		}
		final MyListView rows = (MyListView) main.findViewById(R.id.mianListView);
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 6);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Tourshow show = Robolectric.buildActivity(Tourshow.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ArrayList<View> call = new ArrayList<View>();
		show.getWindow().getDecorView().findViewsWithText(call, "联系地主", View.FIND_VIEWS_WITH_TEXT);
		call.get(0).performClick();
		return Robolectric.buildActivity(Looktour.class, shadowOf(show).getNextStartedActivity()).setup().get();
	}

	/** The text of view id in a screen (Activity) or a row (View). */
	private static String text(Object in, int id) {
		View v = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static JSONObject guide() {
		return TestServer.post("guideShow/guideDetail.json", "guideId", "1").optJSONObject("info");
	}

	private static Intent next(Looktour page) {
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void introductionPhotosLikeAndReviews() {
		final Looktour page = open("13900051601");
		TestServer.waitFor(() -> text(page, R.id.tvUserName).equals("李明"));
		assertEquals("老北京带你逛胡同", text(page, R.id.tvSignature));
		assertEquals("中国/北京", text(page, R.id.tvregion));
		assertEquals("土生土长的北京人，导游八年。", text(page, R.id.buxian1));
		assertEquals(guide().optString("evaluateCount"), text(page, R.id.tvEvaluateCount));
		assertEquals(guide().optString("favCount"), text(page, R.id.tvfavCount));

		// the photo grid: a photo opens big, a like goes through PraiseIntentService to praisePic
		final MyGridView grid = (MyGridView) page.findViewById(R.id.gridgv);
		final JSONObject photo = guide().optJSONArray("guidePicList").optJSONObject(0);
		TestServer.waitFor(() -> grid.getAdapter().getCount() == guide().optJSONArray("guidePicList").length());
		View cell = grid.getAdapter().getView(0, null, grid);
		grid.performItemClick(cell, 0, 0);
		Intent big = next(page);
		assertEquals(photo.optString("photo"), big.getStringExtra("url"));
		Robolectric.buildActivity(BigImageActivity.class, big).setup();

		final int likes = photo.optInt("praiseCount");
		cell.findViewById(R.id.layzan).performClick();
		assertEquals("" + (likes + 1), text(cell, R.id.tvFavCount));
		Intent like = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(0, like.getIntExtra("types", -1));
		Robolectric.buildIntentService(PraiseIntentService.class, like).create().handleIntent();
		TestServer.waitFor(() -> guide().optJSONArray("guidePicList").optJSONObject(0).optInt("praiseCount") == likes + 1);

		// reviews, five a page: the footer loads the next page; a reviewer opens Master
		final MyListView reviews = (MyListView) page.findViewById(R.id.evaListView);
		final int all = TestServer.post("guideShow/evaluateList.json", "guideId", "1", "pageSize", "100").optJSONObject("info")
				.optJSONArray("evaluateList").length();
		TestServer.waitFor(() -> text(page, R.id.tvEvaCount).equals("评论：共5条"));
		ListAdapter a = reviews.getAdapter();
		assertEquals(View.VISIBLE, a.getView(a.getCount() - 1, null, reviews).getVisibility());
		a.getView(a.getCount() - 1, null, reviews).performClick();
		TestServer.waitFor(() -> text(page, R.id.tvEvaCount).equals("评论：共" + all + "条"));
		a.getView(0, null, reviews).findViewById(R.id.lookYouke).performClick();
		Intent master = next(page);
		assertEquals(Master.class.getName(), master.getComponent().getClassName());
		assertEquals(TestServer.post("guideShow/evaluateList.json", "guideId", "1").optJSONObject("info")
				.optJSONArray("evaluateList").optJSONObject(0).optInt("userId"), master.getIntExtra("userId", 0));
	}

	@Test
	public void serviceFocusDialChatAndBook() {
		final Looktour page = open("13900051602");
		TestServer.waitFor(() -> text(page, R.id.tvUserName).equals("李明"));
		// the 服务项目 tab (Robolectric's TabHost keeps the tabs without indicator views to tap)
		((TabHost) page.findViewById(R.id.tabhost)).setCurrentTab(1);
		TestServer.waitFor(() -> text(page, R.id.tvServiceName).equals("北京胡同一日游"));
		assertEquals("300.0/天", text(page, R.id.tvUnit));
		assertEquals("服务范围: 中国 北京", text(page, R.id.tvAreaName));
		assertEquals("含三轮车，不含门票", text(page, R.id.tvcomment));
		Gallery gallery = (Gallery) page.findViewById(R.id.gallery);
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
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
		page.findViewById(R.id.tvjianh).performClick();
		assertEquals("0", text(page, R.id.tvOrderNumber));
		for (int i = 0; i < 3; i++) {
			page.findViewById(R.id.tvjiah).performClick();
		}
		page.findViewById(R.id.tvjianh).performClick();
		assertEquals("2", text(page, R.id.tvOrderNumber));
		page.findViewById(R.id.qubuy).performClick();
		OrderDetail detail = ApplicationManager.getInstance().getOrderDetail();
		assertEquals(1, detail.guideId);
		assertEquals(1, detail.sercieid);
		assertEquals("北京胡同一日游 天 李明", detail.serviceName + " " + detail.unit + " " + detail.nickname);
		Buyserv buy = Robolectric.buildActivity(Buyserv.class, next(page)).setup().get();
		assertEquals("2", text(buy, R.id.tvSericeCount));
		assertEquals("服务总价：￥600.0", text(buy, R.id.tvServiceAllPrice));
	}

	@Test
	public void selfChecksToast() {
		// logged out
		Looktour page = open(null);
		page.findViewById(R.id.ivFocus).performClick();
		assertEquals("你还没有登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), next(page).getComponent().getClassName());
		page.findViewById(R.id.qubuy).performClick();
		assertEquals(Login.class.getName(), next(page).getComponent().getClassName());

		// my own page
		TestServer.signUp("13900051603", "pw1234");
		TestServer.startLoggedIn("13900051603", "pw1234");
		int me = (Integer) SPUtils.get(RuntimeEnvironment.getApplication(), "guideId", -1);
		page = Robolectric.buildActivity(Looktour.class, new Intent().putExtra("guideId", me)).setup().get();
		page.findViewById(R.id.ivFocus).performClick();
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.qubuy).performClick();
		assertEquals("不能购买自己的服务", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.lianxiby).performClick();
		assertEquals("不能联系自己", ShadowToast.getTextOfLatestToast());
	}
}
