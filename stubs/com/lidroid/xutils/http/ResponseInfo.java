/*
 * A small stand-in for xUtils 2's ResponseInfo, written for this project: holds the result of a
 * request (the response text, or the downloaded file).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
