package com.quarotia.ts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quarotia.ts.tool.SPUtils;
import com.zhy.imageloader.UploadActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** J27: identity authentication (IdentityAC, IdcardNo, UploadActivity type 3). */
@RunWith(RobolectricTestRunner.class)
public class IdentityACTest {

	@Before
	public void startServer() {
		TestServer.get();
	}

	@Test
	public void authFromGalleryPictureIsSubmittedAndShowsOnGuideFace() throws Exception {
		TestServer.signUp("13900070101", "pw0101");
		MainActivity main = TestServer.startLoggedIn("13900070101", "pw0101");
		String session = (String) SPUtils.get(main, "jsessionid", "");
		changeUserType(main);
		tap(main, "身份认证");
		ActivityController<IdentityAC> c = Robolectric.buildActivity(IdentityAC.class, shadowOf(main).getNextStartedActivity()).create();
		IdentityAC ac = c.get();
		final EditText name = (EditText) ac.findViewById(R.id.edAuthName), no = (EditText) ac.findViewById(R.id.edAuthIdCode);
		name.setText("?");
		c.start().resume().visible();
		TestServer.waitFor(() -> name.length() == 0); // authDetail's empty prefill

		tap(ac, "提交认证");
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		tap(ac, "提交认证");
		assertEquals("请输入您的证件号码", ShadowToast.getTextOfLatestToast());
		no.setText("E12345678");
		tap(ac, "提交认证");
		assertEquals("你还没有上传照片", ShadowToast.getTextOfLatestToast());

		// the gallery: UploadActivity lists the device's pictures and uploads the tapped one
		File png = png();
		pictures(png.getPath());
		ac.findViewById(R.id.ivIdentity).performClick();
		tap(popup(), "从相册选择");
		Intent pick = shadowOf(ac).getNextStartedActivity();
		assertEquals(3, pick.getIntExtra("uploadType", 0));
		final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, pick).setup().get();
		GridView grid = (GridView) upload.findViewById(R.id.gvUpload);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		TestServer.waitFor(() -> upload.isFinishing());
		assertEquals(1, shadowOf(upload).getResultCode());
		String path = shadowOf(upload).getResultIntent().getStringExtra("path");
		assertArrayEquals(Files.readAllBytes(png.toPath()), TestServer.get().stored(path.substring(path.indexOf('@') + 1)));
		shadowOf(ac).receiveResult(pick, 1, shadowOf(upload).getResultIntent());

		tap(ac, "护照");
		tap(ac, "提交认证");
		TestServer.waitFor(() -> ac.isFinishing());
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		JSONObject auth = TestServer.post("auth/authDetail.json;jsessionid=" + session).getJSONObject("info");
		assertEquals("张三 E12345678 1 1 " + path, auth.getString("name") + " " + auth.getString("identityNo") + " "
				+ auth.getInt("cardType") + " " + auth.getInt("status") + " " + auth.getString("url"));

		// back on the home screen, the guide face reads the new status
		final TextView ren = (TextView) main.findViewById(R.id.ren1);
		changeUserType(main);
		changeUserType(main);
		TestServer.waitFor(() -> ren.getText().toString().equals("审核中"));
	}

	@Test
	public void refusedAuthIsPrefilledAndResubmittedWithCameraPicture() throws Exception {
		TestServer.signUp("13900070102", "pw0102");
		MainActivity main = TestServer.startLoggedIn("13900070102", "pw0102");
		String session = (String) SPUtils.get(main, "jsessionid", "");
		TestServer.post("auth/identityAuth.json;jsessionid=" + session, "name", "李四", "identityNo", "110101199001011234",
				"picUrl", TestServer.get().baseUrl() + "pic/id.jpg", "cardType", "1");
		TestServer.get().reviewAuth((Integer) SPUtils.get(main, "userid", 0), false);

		// IdcardNo (the refused guide's preview) leads to the form
		IdcardNo no = Robolectric.buildActivity(IdcardNo.class).setup().get();
		tap(no, "去认证");
		final IdentityAC ac = Robolectric.buildActivity(IdentityAC.class, shadowOf(no).getNextStartedActivity()).setup().get();
		final EditText name = (EditText) ac.findViewById(R.id.edAuthName);
		TestServer.waitFor(() -> name.getText().toString().equals("李四"));
		assertEquals("110101199001011234", ((EditText) ac.findViewById(R.id.edAuthIdCode)).getText().toString());

		ac.findViewById(R.id.ivIdentity).performClick();
		tap(popup(), "拍照");
		Intent camera = shadowOf(ac).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(ac).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("你没有选择图片", ShadowToast.getTextOfLatestToast());
		Files.copy(png().toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(ac).receiveResult(camera, Activity.RESULT_OK, null);
		TestServer.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(ac, "提交认证");
		TestServer.waitFor(() -> ac.isFinishing());
		JSONObject auth = TestServer.post("auth/authDetail.json;jsessionid=" + session).getJSONObject("info");
		assertEquals(1, auth.getInt("status"));
		assertEquals(1, auth.getInt("cardType"));
		String url = auth.getString("url");
		assertNotNull(TestServer.get().stored(url.substring(url.indexOf('@') + 1)));
	}

	private static File png() throws Exception {
		File f = File.createTempFile("pic", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The device's pictures (MediaStore's images): one picture at this path. */
	private static void pictures(final String path) {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { path });
				return c;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
	}

	private static void changeUserType(MainActivity main) {
		main.findViewById(R.id.tvUserType).performClick();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks the first view showing this text that is clickable or has a clickable parent. */
	private static void tap(Activity a, String label) {
		tap(a.getWindow().getDecorView(), label);
	}

	private static void tap(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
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
