/*
 * A small stand-in for xUtils 2's HttpRequest, written for this project: only its HttpMethod enum,
 * whose name is the HTTP method that HttpUtils.send uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * Only POST exists in this stub; xUtils 2 also has GET, PUT, DELETE, HEAD and the other
		 * methods.
		 */
		POST
	}
}
