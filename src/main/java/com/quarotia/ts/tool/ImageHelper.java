/*
 * Image helpers: cached network display through the shared ImageLoader, memory-limited decoding of
 * local files, and JPEG saving.
 */
package com.quarotia.ts.tool;

import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarotia.ts.R;

/**
 * 图片工具: 网络图片缓存显示, 本地图片缩小解码与保存.
 */
public class ImageHelper {
	/** 解码后图片的最长边上限 (像素) */
	private static final int MAX_SIDE = 1024;

	/**
	 * Built on first use and shared by every later call.
	 */
	private static DisplayImageOptions options;

	private ImageHelper() {
	}

	/** 显示网络图片, 缓存在内存和磁盘 */
	public static void cacheImage(Context context, ImageView imageView, String url) {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.empty_photo)
					.showImageForEmptyUri(R.drawable.empty_photo)
					.showImageOnFail(R.drawable.empty_photo)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** 解码本地图片, 按 2 的幂缩小到最长边不超过 MAX_SIDE; 失败时返回 null */
	public static Bitmap decodeFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only pass: it reads the size without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the longest side fits. For 4000x3000, the sample goes 1, 2, 4,
		// and 4000/4 = 1000 stops the loop, giving about 1000x750. An unreadable file reports -1
		// sizes, so the loop is skipped.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		// Returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 以 JPEG 保存图片 */
	public static void saveImage(Bitmap bitmap, String filePath) {
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			// Write failures are only printed, so the caller cannot tell that saving failed.
			e.printStackTrace();
		}
	}
}
