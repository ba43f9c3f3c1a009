/*
 * Reports whether an active network exists and is connected, returning false when the connectivity
 * service or the active network info is unavailable.
 */
package com.quarotia.ts.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具.
 */
public class NetUtils {

	private NetUtils() {
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
