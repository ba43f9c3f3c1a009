/*
 * Walks the identity-auth form from start to end: the field checks, a gallery pick through
 * UploadActivity that uploads the picture, and a passport submission the server stores. A refusal
 * then leads through IdcardNo back to a prefilled form, and a camera picture is used for the
 * resubmission. auth reads the stored record back from authDetail in the logged-in session and
 * joins the requested fields with spaces.
 */
package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.TestServer.changeUserType;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.popupContent;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static com.quarotia.ts.UploadphotoTest.pictures;
import static com.quarotia.ts.UploadphotoTest.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarotia.ts.tool.SPUtils;
import com.zhy.imageloader.UploadActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Identity authentication (IdentityAC, UploadActivity type 3), and after a refusal IdcardNo and a resubmission. */
@RunWith(RobolectricTestRunner.class)
public class IdentityACTest extends AppTest {

	@Test
	public void authIsSubmittedRefusedAndSubmittedAgain() throws Exception {
		TestServer.signUp("13900070101", "pw0101");
		MainActivity main = TestServer.startLoggedIn("13900070101", "pw0101");
		changeUserType(main);
		tap(main, "身份认证");
		// The activity is only created here so the name can be set before start; the empty prefill
		// from authDetail then replaces it, which shows the prefill ran.
		ActivityController<IdentityAC> c = Robolectric.buildActivity(IdentityAC.class, shadowOf(main).getNextStartedActivity()).create();
		final IdentityAC ac = c.get();
		final EditText name = (EditText) ac.findViewById(R.id.edAuthName);
		name.setText("?");
		c.start().resume().visible();
		TestServer.waitFor(() -> name.length() == 0); // authDetail's empty prefill
		// Each row holds a name, an id number and the expected toast, in the order the form checks
		// them: name, then id number, then photo.
		String[][] checks = { { "", "", "请输入您的姓名" }, { "张三", "", "请输入您的证件号码" }, { "张三", "E1234", "你还没有上传照片" } };
		for (String[] check : checks) {
			name.setText(check[0]);
			((EditText) ac.findViewById(R.id.edAuthIdCode)).setText(check[1]);
			tap(ac, "提交认证");
			assertEquals(check[2], ShadowToast.getTextOfLatestToast());
		}

		// the gallery: UploadActivity lists the device's pictures and uploads the tapped one
		File png = png();
		// pictures adds this file to the device's pictures, and the gallery grid's item 0 is
		// tapped below.
		pictures(png.getPath());
		ac.findViewById(R.id.ivIdentity).performClick();
		tap(popupContent(), "从相册选择");
		Intent pick = shadowOf(ac).getNextStartedActivity();
		assertEquals(3, pick.getIntExtra("uploadType", 0));
		final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, pick).setup().get();
		((GridView) upload.findViewById(R.id.gvUpload)).performItemClick(null, 0, 0);
		TestServer.waitFor(() -> upload.isFinishing());
		// UploadActivity finishes with result code 1. The part of the path after '@' is the stored
		// key, and the stored bytes must equal the file's bytes.
		assertEquals(1, shadowOf(upload).getResultCode());
		String path = shadowOf(upload).getResultIntent().getStringExtra("path");
		assertArrayEquals(Files.readAllBytes(png.toPath()), TestServer.get().stored(path.substring(path.indexOf('@') + 1)));
		// Robolectric does not pass results between separately built activities, so the upload's
		// result is handed to IdentityAC by hand.
		shadowOf(ac).receiveResult(pick, 1, shadowOf(upload).getResultIntent());
		TestServer.waitFor(() -> TestServer.showsUpload((ImageView) ac.findViewById(R.id.ivIdentity), path));

		tap(ac, "护照");
		tap(ac, "提交认证");
		TestServer.waitFor(() -> ac.isFinishing());
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		// Choosing the passport is stored as cardType 1, and the submission as status 1.
		assertEquals("张三 E1234 1 1 " + path, auth(main, "name", "identityNo", "cardType", "status", "url"));

		// refused: IdcardNo (what the home screen's preview then opens) leads to the prefilled form
		TestServer.get().reviewAuth((Integer) SPUtils.get(main, "userid", 0), false);
		IdcardNo no = Robolectric.buildActivity(IdcardNo.class).setup().get();
		tap(no, "去认证");
		final IdentityAC again = nextScreen(no, IdentityAC.class);
		final EditText name2 = (EditText) again.findViewById(R.id.edAuthName);
		TestServer.waitFor(() -> name2.getText().toString().equals("张三"));
		assertEquals("E1234", text(again, R.id.edAuthIdCode));

		// a new picture from the camera
		again.findViewById(R.id.ivIdentity).performClick();
		tap(popupContent(), "拍照");
		Intent camera = shadowOf(again).getNextStartedActivity();
		// A cancelled camera result only shows a toast and uploads nothing.
		shadowOf(again).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals("你没有选择图片", ShadowToast.getTextOfLatestToast());
		// The picture is written to the output Uri named in the camera intent before the OK result
		// is delivered.
		Files.copy(png.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		TestServer.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		tap(again, "提交认证");
		TestServer.waitFor(() -> again.isFinishing());
		// The resubmission is stored with status 1 again and the passport type kept.
		assertEquals("1 1", auth(main, "status", "cardType"));
	}

	private static String auth(Activity a, String... keys) throws Exception {
		JSONObject auth = postInSession((String) SPUtils.get(a, "jsessionid", ""), "auth/authDetail.json").getJSONObject("info");
		StringBuilder s = new StringBuilder();
		for (String k : keys) {
			// A separator goes only between values; JSONObject.get throws JSONException if a key
			// is missing.
			s.append(s.length() > 0 ? " " : "").append(auth.get(k));
		}
		return s.toString();
	}
}
