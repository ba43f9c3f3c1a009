/*
 * Drives the profile screen WhoText2 opened from the home side menu. One test fills each edit
 * dialog and the Introduce screen, saves, and reopens to find the same six values. Another takes a
 * new avatar from the gallery and from the camera through the crop step, and setAvatar checks the
 * logo the server keeps and the picture it stored. The last checks the album, the own page and
 * logging out. The home field carries the MainActivity controller between openProfile calls within
 * one test.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.popupContent;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotia.ts.core.ApplicationManager;
import com.quarotia.ts.tool.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile (WhoText2): edits, save, avatar, photos, own page, log out. */
@RunWith(RobolectricTestRunner.class)
public class WhoText2Test extends AppTest {

	/**
	 * Set only by openProfile with a phone; openProfile(null) and the logout check reuse it.
	 */
	private ActivityController<MainActivity> home;

	@Test
	public void editsAreSavedAndComeBackFromTheServer() {
		WhoText2 who = openProfile("13900040015");
		MainMenuTest.tap(who, "name_onclick");
		dialogText(R.id.edname, "小龙");
		click(R.id.btnName);
		MainMenuTest.tap(who, "sex_onclick");
		click(R.id.rbSexBuf);
		click(R.id.btnSex);
		MainMenuTest.tap(who, "age_oclick");
		ListView ages = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAge);
		// Position 3 of the age list is the entry that later shows as "80后".
		ages.performItemClick(ages.getAdapter().getView(3, null, ages), 3, 3);
		MainMenuTest.tap(who, "city_oclick");
		dialogText(R.id.edCountry, "中国");
		dialogText(R.id.edCiyt, "成都");
		click(R.id.btnCity);
		MainMenuTest.tap(who, "qianming");
		dialogText(R.id.edSignature, "带你吃火锅");
		// Five characters typed leave 15, so the signature counter counts down from 20.
		assertEquals("还可以输入15个字",
				text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tvSignatureinput));
		click(R.id.btnSignature);

		MainMenuTest.tap(who, "jieshao");
		Intent asked = shadowOf(who).getNextStartedActivity();
		Introduce intro = Robolectric.buildActivity(Introduce.class, asked).setup().get();
		MainMenuTest.tap(intro, "saveJs");
		// Saving with an empty introduction only toasts and returns no result.
		assertEquals("你没有填写个人介绍信息", ShadowToast.getTextOfLatestToast());
		RegisterTest.text(intro, R.id.edJs, "成都本地人");
		// Five characters typed show 155, so this counter counts down from 160.
		assertEquals("155", text(intro, R.id.btnInputNumber));
		MainMenuTest.tap(intro, "saveJs");
		assertEquals(12, shadowOf(intro).getResultCode());
		// Robolectric does not pass results between separately built activities, so Introduce's
		// code 12 and intent are handed to WhoText2 by hand.
		shadowOf(who).receiveResult(asked, 12, shadowOf(intro).getResultIntent());

		// The values are, in order: name, sex, age, country and city joined by "/", signature and
		// introduction.
		String[] shown = { "小龙", "女", "80后", "中国/成都", "带你吃火锅", "成都本地人" };
		assertArrayEquals(shown, fields(who));
		assertEquals("信息修改成功", RegisterTest.answer(who, "saveInfo"));
		assertTrue(who.isFinishing());
		// Pausing and resuming the home screen makes it show the new name in tv1.
		home.pause().resume();
		assertEquals("小龙", text(home.get(), R.id.tv1));
		// opened again: getInfo brings the saved values back
		final WhoText2 again = openProfile(null);
		TestServer.waitFor(() -> text(again, R.id.tvName).equals("小龙"));
		assertArrayEquals(shown, fields(again));
	}

	@Test
	public void newAvatarFromGalleryOrCameraIsCroppedUploadedAndSet() throws Exception {
		WhoText2 who = openProfile("13900040016");
		File picked = new File(who.getFilesDir(), "picked.png");
		writePicture(picked, Color.RED);

		MainMenuTest.tap(who, "upLoadIcon");
		popupContent().findViewById(R.id.tvPhoneLoadUp).performClick();
		Intent pick = shadowOf(who).getNextStartedActivity();
		// A cancelled pick only gives a toast, so the same pick intent can then be answered with
		// the file.
		shadowOf(who).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("你没有选择图片", ShadowToast.getTextOfLatestToast());
		shadowOf(who).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(who).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		// An OK crop without data gives a toast and uploads nothing.
		shadowOf(who).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("你没有裁剪图片", ShadowToast.getTextOfLatestToast());
		String red = setAvatar(who, crop);

		MainMenuTest.tap(who, "upLoadIcon");
		popupContent().findViewById(R.id.tvPhotographLoadUp).performClick();
		Intent camera = shadowOf(who).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output URI is where the picture is written before the camera result is
		// sent.
		writePicture(new File(photo.getPath()), Color.BLUE); // the camera writes its picture there
		shadowOf(who).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(who).getNextStartedActivity();
		assertEquals(photo, crop.getData());
		String blue = setAvatar(who, crop);
		// The stored centre pixels differ, so the second upload replaced the first rather than
		// repeating it.
		assertNotEquals(red, blue);
	}

	@Test
	public void photosOwnPageAndLogOut() {
		WhoText2 who = openProfile("13900040017");
		Context app = RuntimeEnvironment.getApplication();
		String session = (String) SPUtils.get(app, "jsessionid", "");
		String url = TestServer.get().baseUrl() + "pic/photo.png";
		// A type 0 (personal) photo with squence 1 is put on the server before the album opens.
		postInSession(session, "photo/upload.json", "url", url, "type", "0", "squence", "1");
		MainMenuTest.tap(who, "photo_click");
		Intent photos = shadowOf(who).getNextStartedActivity();
		assertEquals(0, photos.getIntExtra("uploadType", -1));
		final Uploadphoto up = Robolectric.buildActivity(Uploadphoto.class, photos).setup().get();
		// my one photo and the add tile
		TestServer.waitFor(() -> ((android.widget.GridView) up.findViewById(R.id.gvPhone)).getCount() == 2);
		MainMenuTest.tap(up, "save"); // 完成 hands the last photo back
		assertTrue(up.isFinishing());
		assertEquals(url, shadowOf(up).getResultIntent().getStringExtra("photoUrl"));
		// The album's result is passed back by hand, as Robolectric does not deliver it.
		shadowOf(who).receiveResult(photos, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		assertEquals("个人相册修改成功", ShadowToast.getTextOfLatestToast());

		MainMenuTest.tap(who, "niupys");
		Intent own = shadowOf(who).getNextStartedActivity();
		assertEquals(Master.class.getName(), own.getComponent().getClassName());
		assertEquals(ApplicationManager.getInstance().getLoginUser().id, own.getIntExtra("userId", 0));

		MainMenuTest.tap(who, "tui");
		assertTrue(who.isFinishing());
		Login login = nextScreen(who, Login.class);
		// Back on Login must finish both Login and the home screen.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing() && home.get().isFinishing());
		// The default "x" makes the check prove the values were stored as empty strings rather
		// than being absent.
		assertEquals("", SPUtils.get(app, "phone", "x"));
		assertEquals("", SPUtils.get(app, "pswd", "x"));
		assertNull(ApplicationManager.getInstance().getLoginUser());
	}

	/** Signs up (phone not null), starts the home screen logged in and opens the profile from the side menu. */
	private WhoText2 openProfile(String phone) {
		// A null phone skips sign-up and reuses the home screen and login from the earlier call.
		if (phone != null) {
			TestServer.signUp(phone, "pw");
			SPUtils.put(RuntimeEnvironment.getApplication(), "phone", phone);
			SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", "pw");
			home = TestServer.startHome();
			// The side menu is used only once a user is logged in.
			TestServer.waitFor(() -> ApplicationManager.getInstance().getLoginUser() != null);
		}
		MainMenuTest.tap(home.get(), "info");
		final WhoText2 who = nextScreen(home.get(), WhoText2.class);
		final String nick = ApplicationManager.getInstance().getLoginUser().nickname;
		// Waiting for the nickname ensures the screen's own data has arrived before the test edits
		// it.
		TestServer.waitFor(() -> text(who, R.id.tvName).equals(nick));
		return who;
	}

	/** Answers the crop with a 200x200 picture of the cropped file; returns the logo the server keeps. */
	private static String setAvatar(WhoText2 who, Intent crop) throws Exception {
		byte[] file = Files.readAllBytes(Paths.get(crop.getData().getPath()));
		// The crop's data intent is imitated with a 200x200 bitmap under "data", scaled from the
		// file the crop was asked for.
		Bitmap cut = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(file, 0, file.length), 200, 200, true);
		// Clears older toasts, so both awaited toasts come from this upload.
		ShadowToast.reset();
		shadowOf(who).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		TestServer.waitFor(() -> ShadowToast.showedToast("头像修改成功"));
		assertTrue(ShadowToast.showedToast("上传成功"));
		String logo = ApplicationManager.getInstance().getLoginUser().logo;
		JSONObject info = postInSession((String) SPUtils.get(RuntimeEnvironment.getApplication(), "jsessionid", ""),
				"userInfo/getInfo.json").optJSONObject("info");
		assertEquals(logo, info.optString("logo"));
		TestServer.waitFor(() -> TestServer.showsUpload((ImageView) who.findViewById(R.id.ge1), logo)); // served back
		// The stored name is the part of the logo after its first '@'. With no '@', indexOf gives
		// -1 and the whole string is used.
		byte[] stored = TestServer.get().stored(logo.substring(logo.indexOf('@') + 1));
		Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		assertEquals(200, uploaded.getWidth());
		// The centre pixel as hex, which lets callers tell the red and blue uploads apart.
		return Integer.toHexString(uploaded.getPixel(100, 100));
	}

	private static void writePicture(File file, int color) throws Exception {
		// A 64x64 picture in one colour; PNG is lossless, so the colour survives writing.
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String[] fields(WhoText2 who) {
		// This order must match the expected array in editsAreSavedAndComeBackFromTheServer.
		int[] ids = { R.id.tvName, R.id.tvSex, R.id.tvAge, R.id.tvPosition, R.id.tvSignature, R.id.tvJs };
		String[] s = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			s[i] = text(who, ids[i]);
		}
		return s;
	}

	/**
	 * Always acts on the most recently shown dialog, so each call must follow the tap that opens
	 * that dialog.
	 */
	private static void dialogText(int id, String text) {
		((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).setText(text);
	}

	private static void click(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}
}
