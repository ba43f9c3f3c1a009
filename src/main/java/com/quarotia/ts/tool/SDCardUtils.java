/*
 * Returns the absolute external storage path with a trailing separator, so callers can append file
 * names directly.
 */
package com.quarotia.ts.tool;

import java.io.File;

import android.os.Environment;

/**
 * SD 卡工具.
 */
public class SDCardUtils {

	private SDCardUtils() {
	}

	/** 外部存储根目录, 以路径分隔符结尾 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator;
	}
}
