/*
 * Feeds a Gallery with service pictures. Each row is one fixed-size, centre-cropped ImageView
 * loaded through ImageHelper's cache.
 */
package com.quarotia.ts.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quarotia.ts.domain.ServicePicList;
import com.quarotia.ts.tool.ImageHelper;

/**
 * 服务图片 Gallery 的适配器.
 */
@SuppressWarnings("deprecation")
public class ImagesAdapter extends BaseAdapter {
	private final Context context;
	private final List<ServicePicList> pics;

	public ImagesAdapter(Context context, List<ServicePicList> pics) {
		this.context = context;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A recycled view keeps its size and scale type, so these are set only when a new view is
		// built.
		if (imageView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 120x90 dp converted to pixels; at density 2.0 that gives 240x180.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					(int) (120 * density), (int) (90 * density)));
		}
		// Loaded on every call, because a recycled view still shows the previous row's picture.
		ImageHelper.cacheImage(context, imageView, pics.get(position).photo);
		return imageView;
	}
}
