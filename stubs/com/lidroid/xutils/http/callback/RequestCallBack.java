/*
 * A small stand-in for xUtils 2's RequestCallBack, written for this project: the answers of
 * HttpUtils, all delivered on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** Progress of a download: total is -1 when the server does not tell the length. */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
