/*
 * Holds the app's custom permission name, referenced as Manifest.permission.JPUSH_MESSAGE.
 */
package com.quarotia.ts;

/** 自定义权限 */
public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.quarotia.ts.permission.JPUSH_MESSAGE";
	}
}
