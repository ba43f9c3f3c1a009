/*
 * Reads package information through PackageManager, treating a missing package as a normal result
 * rather than an error.
 */
package com.quarotia.ts.tool;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具.
 */
public class AppUtils {

	private AppUtils() {
	}

	/** 当前应用的版本名, 取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A package without a versionName gives "" instead of null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 是否安装了指定包名的应用 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only the lookup's success matters; a missing package throws and gives false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
