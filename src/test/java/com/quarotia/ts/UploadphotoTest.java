/*
 * Drives Uploadphoto in two modes: service photos opened from Myservice, and the personal album
 * opened from WhoText2. The first test starts from an empty list and goes through UploadActivity,
 * first with no device pictures and then with one registered by pictures. It then views the photo
 * in BigImageActivity, adds a camera shot across a recreate and deletes the first photo. The
 * second test deletes the only personal photo and expects the empty view. list reads the server's
 * photo list for the screen's uploadType, so counts on screen can be checked against the server.
 * png and pictures are package-visible for IdentityACTest.
 */
package com.quarotia.ts;

import static com.quarotia.ts.GuideFaceTest.tap;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.popupContent;
import static com.quarotia.ts.TestServer.postInSession;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quarotia.ts.tool.SPUtils;
import com.zhy.imageloader.UploadActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Photos (Uploadphoto types 1 and 0, UploadActivity). */
@RunWith(RobolectricTestRunner.class)
public class UploadphotoTest extends AppTest {

	@Test
	public void servicePhotosAreAddedViewedAndDeleted() throws Exception {
		TestServer.signUp("13900070301", "pw0301");
		TestServer.startLoggedIn("13900070301", "pw0301");
		Myservice service = Robolectric.buildActivity(Myservice.class).setup().get();
		tap(service, "服务照片");
		// The controller is kept so the test can later pause, resume and recreate this same
		// screen.
		ActivityController<Uploadphoto> c = Robolectric.buildActivity(Uploadphoto.class, shadowOf(service).getNextStartedActivity()).setup();
		final Uploadphoto up = c.get();
		final GridView grid = (GridView) up.findViewById(R.id.gvPhone);
		View empty = up.findViewById(R.id.layoutbgIcon);
		// The visibility checks only mean something once the adapter exists, meaning the first
		// list has been set.
		TestServer.waitFor(() -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// UploadActivity: first on a device without pictures, then with one
		tap(empty, "还没有照片，点击添加");
		tap(popupContent(), "从相册选择");
		Intent pick = shadowOf(up).getNextStartedActivity();
		// No MediaStore provider is registered yet, so this UploadActivity finds no pictures.
		UploadActivity none = Robolectric.buildActivity(UploadActivity.class, pick).setup().get();
		assertEquals("没有找到图片", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((GridView) none.findViewById(R.id.gvUpload)).getAdapter().getCount());
		pictures(png().getPath());
		// The same pick intent builds a second UploadActivity, which now sees the one registered
		// picture.
		final UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, pick).setup().get();
		((GridView) upload.findViewById(R.id.gvUpload)).performItemClick(null, 0, 0);
		TestServer.waitFor(() -> upload.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes Uploadphoto load its list again, as the next wait shows.
		c.pause().resume();
		TestServer.waitFor(() -> grid.getAdapter().getCount() == 2); // the photo and the add tile
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The server's first photo URL is what the grid, BigImageActivity and the delete check are
		// compared with.
		String url = list(up).getJSONObject(0).getString("photo");
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivPhoto);
		TestServer.waitFor(() -> TestServer.showsUpload(cell, url)); // the uploaded picture, served back

		grid.performItemClick(null, 0, 0);
		Intent big = shadowOf(up).getNextStartedActivity();
		assertEquals(url, big.getStringExtra("url"));
		ImageView image = (ImageView) Robolectric.buildActivity(BigImageActivity.class, big).setup().get().findViewById(R.id.image);
		TestServer.waitFor(() -> TestServer.showsUpload(image, url));

		// by camera, from the add tile
		grid.performItemClick(null, 1, 1);
		tap(popupContent(), "拍照");
		Intent camera = shadowOf(up).getNextStartedActivity();
		// An 8x8 PNG is written to the EXTRA_OUTPUT path, standing in for the camera. That path
		// must still be known after the recreate below.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png",
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		c.recreate(); // the screen is made again while the camera is in front
		final GridView again = (GridView) c.get().findViewById(R.id.gvPhone);
		// The result goes to the recreated instance, so the new grid is the one that must grow.
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// 3 entries: two photos and the add tile.
		TestServer.waitFor(() -> again.getAdapter().getCount() == 3);
		assertEquals("照片修改成功", ShadowToast.getTextOfLatestToast());

		again.getAdapter().getView(0, null, again).findViewById(R.id.ivDelPhoto).performClick();
		TestServer.waitFor(() -> again.getAdapter().getCount() == 2);
		assertEquals("照片删除成功", ShadowToast.getTextOfLatestToast());
		// The deleted URL must also be gone from the server's list, not only from the grid.
		assertEquals(false, list(up).toString().contains(url));
	}

	@Test
	public void deletingTheLastPersonalPhotoShowsTheEmptyView() throws Exception {
		TestServer.signUp("13900070302", "pw0302");
		MainActivity main = TestServer.startLoggedIn("13900070302", "pw0302");
		// The photo is put on the server directly with type 0, the personal album's type.
		postInSession((String) SPUtils.get(main, "jsessionid", ""), "photo/upload.json", "url",
				TestServer.get().baseUrl() + "pic/a.jpg", "type", "0");
		WhoText2 profile = Robolectric.buildActivity(WhoText2.class).setup().get();
		tap(profile, "我的相册");
		final Uploadphoto up = nextScreen(profile, Uploadphoto.class);
		final GridView grid = (GridView) up.findViewById(R.id.gvPhone);
		TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivDelPhoto).performClick();
		TestServer.waitFor(() -> up.findViewById(R.id.layoutbgIcon).getVisibility() == View.VISIBLE);
		// Once the last photo is deleted the count is 0, with no add tile, and the empty view
		// shows instead.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(0, list(up).length());
	}

	private static org.json.JSONArray list(Activity a) throws Exception {
		// A screen started without uploadType is read as type 0.
		return postInSession((String) SPUtils.get(a, "jsessionid", ""), "photo/getList.json", "type",
				"" + a.getIntent().getIntExtra("uploadType", 0)).getJSONArray("info");
	}

	// helpers shared with IdentityACTest

	static File png() throws Exception {
		// A temporary file removed when the JVM exits.
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		// An 8x8 RGB image that was never drawn on, so all its pixels are black.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The device's pictures (MediaStore's images, column DATA): one picture at this path. */
	static void pictures(final String path) {
		// Every query returns one row holding only path. MatrixCursor rejects a row whose length
		// differs from the column count, so a query must ask for exactly one column.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				c.addRow(new Object[] { path });
				return c;
			}

			// The provider's remaining methods do nothing; only query matters to UploadActivity.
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
}
