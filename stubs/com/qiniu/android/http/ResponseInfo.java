/*
 * A small stand-in for Qiniu's ResponseInfo, written for this project: the outcome of an
 * UploadManager.put (the HTTP status, -1 when none came, and the error if any).
 */
package com.qiniu.android.http;

public final class ResponseInfo {

	private final int statusCode;
	private final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}
}
