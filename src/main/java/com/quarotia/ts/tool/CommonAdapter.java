/*
 * Base list adapter that keeps the context, a row layout and a data list. getView gets a row
 * holder from ViewHolder.get and lets the subclass fill it through convert.
 */
package com.quarotia.ts.tool;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用适配器: 子类只需在 convert 中填充一行.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of throwing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder.get receives the recycled view, the layout and the position; convert then
		// fills the returned holder.
		ViewHolder holder = ViewHolder.get(context, convertView, parent,
				layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);

	/**
	 * 把 null、"" 或 "null" 变成 "" (子类写在 Activity 内部时, BaseAdapter.isEmpty()
	 * 会遮住 Activity 的同名方法, 故在此提供).
	 */
	public String isEmpty(String info) {
		return info == null || "null".equals(info) ? "" : info;
	}
}
