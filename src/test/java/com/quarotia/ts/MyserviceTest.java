package com.quarotia.ts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.quarotia.ts.tool.SPUtils;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J28: the guide's service (Myservice, AddService) and its view on the guide page. */
@RunWith(RobolectricTestRunner.class)
public class MyserviceTest {

	@Before
	public void startServer() {
		TestServer.get();
	}

	@Test
	public void serviceIsCheckedSavedAndShownOnGuidePage() {
		TestServer.signUp("13900070201", "pw0201");
		MainActivity main = TestServer.startLoggedIn("13900070201", "pw0201");
		main.findViewById(R.id.tvUserType).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("我是地主", ((TextView) main.findViewById(R.id.tvUserType)).getText().toString());
		tap(main, "接单设置");
		ActivityController<Myservice> c = Robolectric.buildActivity(Myservice.class, shadowOf(main).getNextStartedActivity()).create();
		final Myservice my = c.get();
		final EditText name = edit(my, R.id.etServerName), unit = edit(my, R.id.etServerUnit), price = edit(my, R.id.etServerPrice);
		name.setText("?");
		c.start().resume().visible();
		TestServer.waitFor(() -> name.length() == 0); // serviceDetail's empty prefill

		String[][] steps = { { null, null, null, "服务名称不能为空" }, { "胡同游", null, null, "价格单位不能为空" },
				{ null, "天", null, "服务价格不能为空" }, { null, null, ".5", "服务价格格式错误" },
				{ null, null, "0.01", "服务价格太低啦" }, { null, null, "88", "服务备注不能为空" } };
		for (String[] s : steps) {
			for (int i = 0; i < 3; i++) {
				if (s[i] != null) {
					new EditText[] { name, unit, price }[i].setText(s[i]);
				}
			}
			tap(my, "保存服务");
			assertEquals(s[3], ShadowToast.getTextOfLatestToast());
		}

		// the comment editor
		my.findViewById(R.id.fltser).performClick();
		Intent edit = shadowOf(my).getNextStartedActivity();
		AddService add = Robolectric.buildActivity(AddService.class, edit).setup().get();
		edit(add, R.id.edirjs).setText("  含午餐 ");
		assertEquals("154", ((TextView) add.findViewById(R.id.btnCommentNumber)).getText().toString());
		tap(add, "保存");
		assertEquals(556, shadowOf(add).getResultCode());
		shadowOf(my).receiveResult(edit, 556, shadowOf(add).getResultIntent());
		assertEquals("含午餐", ((TextView) my.findViewById(R.id.addservi)).getText().toString());

		tap(my, "保存服务");
		TestServer.waitFor(() -> my.isFinishing());
		assertEquals("服务设置成功", ShadowToast.getTextOfLatestToast());

		// the guide page's service tab shows it
		Intent page = new Intent().putExtra("guideId", (Integer) SPUtils.get(main, "userid", 0));
		Looktour look = Robolectric.buildActivity(Looktour.class, page).setup().get();
		((TabHost) look.findViewById(R.id.tabhost)).setCurrentTab(1); // Robolectric's TabHost draws no tab indicators
		final TextView title = (TextView) look.findViewById(R.id.tvServiceName);
		TestServer.waitFor(() -> title.getText().toString().equals("胡同游"));
		assertEquals("88.0/天 含午餐", ((TextView) look.findViewById(R.id.tvUnit)).getText() + " "
				+ ((TextView) look.findViewById(R.id.tvcomment)).getText());
	}

	@Test
	public void savedServiceIsPrefilledAndChanged() throws Exception {
		TestServer.signUp("13900070202", "pw0202");
		MainActivity main = TestServer.startLoggedIn("13900070202", "pw0202");
		String session = (String) SPUtils.get(main, "jsessionid", "");
		TestServer.post("guideService/set.json;jsessionid=" + session, "name", "夜游", "unit", "次", "price", "50", "comment", "七点出发");
		final Myservice my = Robolectric.buildActivity(Myservice.class).setup().get();
		final EditText name = edit(my, R.id.etServerName);
		TestServer.waitFor(() -> name.getText().toString().equals("夜游"));
		assertEquals("次", edit(my, R.id.etServerUnit).getText().toString());
		assertEquals("50.0", edit(my, R.id.etServerPrice).getText().toString());
		assertEquals("七点出发", ((TextView) my.findViewById(R.id.addservi)).getText().toString());

		my.findViewById(R.id.fltser).performClick();
		Intent edit = shadowOf(my).getNextStartedActivity();
		AddService add = Robolectric.buildActivity(AddService.class, edit).setup().get();
		assertEquals("七点出发", edit(add, R.id.edirjs).getText().toString());
		tap(add, "清空");
		assertEquals("160", ((TextView) add.findViewById(R.id.btnCommentNumber)).getText().toString());
		tap(add, "返回");
		assertEquals(true, add.isFinishing());

		edit(my, R.id.etServerPrice).setText("60");
		tap(my, "保存服务");
		TestServer.waitFor(() -> my.isFinishing());
		JSONObject s = TestServer.post("guideShow/serviceDetail.json", "guideId", "" + SPUtils.get(main, "userid", 0)).getJSONObject("info");
		assertEquals("夜游 次 60.0 七点出发", s.getString("name") + " " + s.getString("unit") + " " + s.getDouble("price") + " " + s.getString("comment"));
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/** Clicks the first view showing this text that is clickable or has a clickable parent. */
	private static void tap(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
				if (p.isClickable()) {
					p.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no " + label);
	}
}
