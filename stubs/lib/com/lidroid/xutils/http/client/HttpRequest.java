package com.lidroid.xutils.http.client;

/** Stand-in for xUtils 2's HttpRequest: only holds the HttpMethod enum the app names. */
public class HttpRequest {

	/** The request methods; the app only posts. */
	public enum HttpMethod {
		POST
	}
}
