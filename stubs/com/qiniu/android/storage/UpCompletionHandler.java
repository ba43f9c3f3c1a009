/*
 * A small stand-in for Qiniu's UpCompletionHandler, written for this project: the answer of
 * UploadManager.put, called on the main thread (response is the server's JSON, or null).
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	void complete(String key, ResponseInfo info, JSONObject response);
}
