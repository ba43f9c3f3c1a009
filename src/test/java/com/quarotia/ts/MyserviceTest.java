/*
 * Drives a guide's service settings from start to finish against the test server. It covers the
 * settings screen's input checks, the comment editor that hands its text back by activity result,
 * the save, the guide page that then shows the service, and the screen prefilled on a second
 * visit. One account is signed up, switched to the guide face and reused throughout, so later
 * steps read what earlier saves stored on the server.
 */
package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.editText;
import static com.quarotia.ts.TestServer.guidePage;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TabHost;

import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The guide's service (Myservice, AddService), and its view on the guide page. */
@RunWith(RobolectricTestRunner.class)
public class MyserviceTest extends AppTest {

	@Test
	public void serviceIsCheckedSavedShownAndPrefilled() {
		TestServer.signUp("13900070201", "pw0201");
		MainActivity main = TestServer.startLoggedIn("13900070201", "pw0201");
		changeUserType(main);
		tap(main, "接单设置");
		// The screen is built by hand from the intent the tap started and is only created, so the
		// name field can be seeded with "?" before start and resume fetch the saved service and
		// overwrite it.
		ActivityController<Myservice> c = Robolectric.buildActivity(Myservice.class, shadowOf(main).getNextStartedActivity()).create();
		final Myservice my = c.get();
		final EditText name = editText(my, R.id.etServerName);
		name.setText("?");
		c.start().resume().visible();
		TestServer.waitFor(() -> name.length() == 0); // serviceDetail's empty prefill

		// name, unit, price as typed, and the check's toast
		String[][] checks = { { "", "", "", "服务名称不能为空" }, { "胡同游", "", "", "价格单位不能为空" },
				{ "胡同游", "天", "", "服务价格不能为空" }, { "胡同游", "天", ".5", "服务价格格式错误" },
				{ "胡同游", "天", "0.01", "服务价格太低啦" }, { "胡同游", "天", "88", "服务备注不能为空" } };
		// Each row fills all three fields afresh, so one check's input never carries into the
		// next. The rows climb from all empty to a valid name, unit and price, where only the
		// missing comment is left to reject.
		for (String[] check : checks) {
			name.setText(check[0]);
			editText(my, R.id.etServerUnit).setText(check[1]);
			editText(my, R.id.etServerPrice).setText(check[2]);
			tap(my, "保存服务");
			assertEquals(check[3], ShadowToast.getTextOfLatestToast());
		}
		AddService add = comment(my);
		editText(add, R.id.edirjs).setText("  含午餐 ");
		// The counter shows the characters left: 160 with nothing typed (seen after 清空 below),
		// minus the six characters of "  含午餐 ", spaces included, gives 154.
		assertEquals("154", texts(add, R.id.btnCommentNumber));
		tap(add, "保存");
		assertEquals(556, shadowOf(add).getResultCode());
		// Robolectric does not deliver the editor's result by itself, so it is handed to Myservice
		// here; the text Myservice shows has been trimmed to "含午餐".
		shadowOf(my).receiveResult(add.getIntent(), 556, shadowOf(add).getResultIntent());
		assertEquals("含午餐", texts(my, R.id.addservi));
		tap(my, "保存服务");
		// Saving finishes the screen only after the server has answered, so the success toast is
		// read after that.
		TestServer.waitFor(() -> my.isFinishing());
		assertEquals("服务设置成功", ShadowToast.getTextOfLatestToast());

		// the guide page's service tab
		final Looktour look = guidePage((Integer) SPUtils.get(main, "userid", 0));
		((TabHost) look.findViewById(R.id.tabhost)).setCurrentTab(1); // Robolectric's TabHost draws no tab indicators
		TestServer.waitFor(() -> texts(look, R.id.tvServiceName).equals("胡同游"));
		// The price typed as "88" comes back as 88.0, so both the guide page and the reopened form
		// print it in that form.
		assertEquals("88.0/天 含午餐", texts(look, R.id.tvUnit, R.id.tvcomment));

		// reopened: prefilled; the comment editor clears and goes back
		tap(main, "接单设置");
		// The reopened screen starts empty and is filled from the server, so the name is waited
		// for before the other fields are read.
		final Myservice again = nextScreen(main, Myservice.class);
		TestServer.waitFor(() -> texts(again, R.id.etServerName).equals("胡同游"));
		assertEquals("天 88.0 含午餐", texts(again, R.id.etServerUnit, R.id.etServerPrice, R.id.addservi));
		add = comment(again);
		// The editor opens with the saved comment rather than an empty field.
		assertEquals("含午餐", texts(add, R.id.edirjs));
		tap(add, "清空");
		// Clearing brings the counter back to its full 160.
		assertEquals("160", texts(add, R.id.btnCommentNumber));
		tap(add, "返回");
		assertEquals(true, add.isFinishing());
	}

	/** Taps the comment row and opens the AddService it starts. */
	private static AddService comment(Myservice my) {
		my.findViewById(R.id.fltser).performClick();
		return nextScreen(my, AddService.class);
	}
}
