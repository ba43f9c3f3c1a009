/*
 * A small stand-in for xUtils 2's HttpException, written for this project: the error that
 * RequestCallBack.onFailure receives (a refused status or an I/O failure).
 */
package com.lidroid.xutils.exception;

/**
 * This stub has no getExceptionCode; in xUtils 2 that gives the HTTP status, which here is kept
 * only in the message text.
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
