/*
 * A small stand-in for xUtils 2's RequestParams, written for this project: the headers and the
 * body entity that HttpUtils.send writes into the request.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<Header> headers = new ArrayList<Header>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
