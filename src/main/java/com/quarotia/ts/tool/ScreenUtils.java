/*
 * Returns the width and height in pixels from the resource display metrics, which follow the
 * current orientation.
 */
package com.quarotia.ts.tool;

import android.content.Context;

/**
 * 屏幕尺寸工具 (像素).
 */
public class ScreenUtils {

	private ScreenUtils() {
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
