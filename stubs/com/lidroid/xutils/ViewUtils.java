/*
 * A small stand-in for xUtils 2's ViewUtils, written for this project. The app uses no xUtils
 * annotations (@ViewInject, @OnClick, ...), so inject has nothing to do.
 */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
	}
}
