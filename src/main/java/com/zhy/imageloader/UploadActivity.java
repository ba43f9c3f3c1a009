/*
 * Lists every image in external media storage in a grid, newest modified first, and uploads the
 * one tapped. The upload is a chain of callbacks: a token from requestIml.getToken, then
 * ImageUpLoadUtil.imageUpload into a directory chosen by uploadType, then either returning the URL
 * or registering it through requestIml.upload. The uploading flag allows only one chain at a time,
 * and failed clears it, so a new pick is possible after any failure.
 */
package com.zhy.imageloader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarotia.ts.BaseActivity;
import com.quarotia.ts.R;
import com.quarotia.ts.core.Constants;
import com.quarotia.ts.net.ImageUpLoadUtil;
import com.quarotia.ts.net.RequestListener;
import com.quarotia.ts.tool.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a picture on the device and uploads it. Extra "uploadType": 0 personal photo, 1 guide photo
 * (both registered with the server through upload(), then this screen closes), 3 ID picture (the
 * uploaded URL goes back with result code 1 in the extra "path").
 */
public class UploadActivity extends BaseActivity {
	private GridView gvUpload;
	private final List<String> paths = new ArrayList<String>();
	private int uploadType;
	/**
	 * Set by a tap. Only failed resets it, because every successful path finishes the activity.
	 */
	private boolean uploading;

	@Override
	protected int initLayout() {
		return R.layout.activity_upload;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		uploadType = getIntent().getIntExtra("uploadType", 0);
		gvUpload = (GridView) findViewById(R.id.gvUpload);
	}

	@Override
	protected void initDatas() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// An empty result still gets an adapter, leaving an empty grid after the toast.
		if (paths.isEmpty()) {
			T.showShort(this, "没有找到图片");
		}
		gvUpload.setAdapter(new PictureAdapter());
	}

	@Override
	protected void initEvent() {
		gvUpload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!uploading) {
					uploading = true;
					T.showShort(UploadActivity.this, "正在上传");
					upload(paths.get(position));
				}
			}
		});
	}

	private void upload(final String filePath) {
		requestIml.getToken(new RequestListener<String>() {
			@Override
			public void success(String token) {
				// Type 3 goes to Constants.IDENTIFICATION, type 1 to Constants.DUIDESERVERSETTING,
				// and anything else, 0 included, to Constants.USERPHOTO.
				String dir = uploadType == 3 ? Constants.IDENTIFICATION
						: (uploadType == 1 ? Constants.DUIDESERVERSETTING : Constants.USERPHOTO);
				ImageUpLoadUtil.imageUpload(dir, filePath, token, new ImageUpLoadUtil.ImageUpLoadListener() {
					@Override
					public void onSuccess(String url) {
						if (uploadType == 3) {
							// For this type nothing is registered with the server; the caller
							// receives result code 1 with the URL under "path".
							setResult(1, new Intent().putExtra("path", url));
							finish();
						} else {
							register(url);
						}
					}

					@Override
					public void onError() {
						failed();
					}
				});
			}

			@Override
			public void error(String error) {
				failed();
			}
		});
	}

	/** Adds the uploaded picture to the user's photos (sequence 2 as Uploadphoto does). */
	private void register(String url) {
		requestIml.upload(url, uploadType, 2, new RequestListener<String>() {
			@Override
			public void success(String pid) {
				// An empty id counts as a failure even when the request itself succeeded.
				if (!TextUtils.isEmpty(pid)) {
					T.showShort(UploadActivity.this, "上传成功");
					finish();
				} else {
					failed();
				}
			}

			@Override
			public void error(String error) {
				failed();
			}
		});
	}

	private void failed() {
		// Clearing the flag re-enables taps so the user can retry.
		uploading = false;
		T.showShort(this, "上传失败");
	}

	public void back(View v) {
		finish();
	}

	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(UploadActivity.this);
				// Cells span the column width and are 110 dp tall, for example 330 px at density
				// 3.
				int size = (int) (110 * getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// Recycled ImageViews are reused and simply given the new path.
			ImageLoader.getInstance().displayImage("file://" + paths.get(position), iv, displayImageOptions);
			return iv;
		}
	}
}
