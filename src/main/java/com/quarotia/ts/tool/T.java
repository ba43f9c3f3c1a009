/*
 * Shows short or long toasts.
 */
package com.quarotia.ts.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具.
 */
public class T {

	private T() {
	}

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** duration: Toast.LENGTH_SHORT/LENGTH_LONG 或毫秒数 (>= 3000 按长时间显示) */
	public static void show(Context context, CharSequence message, int duration) {
		// Any other value falls back to short, including 0 and millisecond counts below 3000. For
		// example, 2000 gives LENGTH_SHORT and 3500 gives LENGTH_LONG.
		int d = duration == Toast.LENGTH_LONG || duration >= 3000 ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		Toast.makeText(context, message, d).show();
	}
}
