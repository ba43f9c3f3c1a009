/*
 * Generic callback that receives either a typed result or an error string.
 */
package com.quarotia.ts.net;

/**
 * @ClassName:RequestListener
 */
public interface RequestListener<T> {
	public void success(T data);

	public void error(String result);
}
