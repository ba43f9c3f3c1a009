// A small stand-in for the Easemob chat SDK, written for this project: the callback of its
// asynchronous calls (login, logout, sendMessage), always called on the main thread.
package com.easemob;

/**
 * The real Easemob SDK calls these on its own worker thread, not on the main thread.
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
