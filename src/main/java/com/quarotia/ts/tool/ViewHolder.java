/*
 * Caches a list row's inflated view and the child views found in it, so an adapter's getView
 * inflates once per row and calls findViewById once per id.
 */
package com.quarotia.ts.tool;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表行的 View 缓存.
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// The tag is how get recognises a recycled row. A convertView whose tag is anything else
		// is replaced by a fresh inflation.
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// Ids that are not found are cached as null as well, so they are looked up again on
			// the next call.
			views.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return convertView;
	}
}
