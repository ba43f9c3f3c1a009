/*
 * A small stand-in for Qiniu's UploadOptions, written for this project: the type of put's last
 * parameter; the app always passes null.
 */
package com.qiniu.android.storage;

public final class UploadOptions {

	/**
	 * Unlike Qiniu's UploadOptions, which has public constructors, this one is private, so no
	 * instance can be made here.
	 */
	private UploadOptions() {
	}
}
