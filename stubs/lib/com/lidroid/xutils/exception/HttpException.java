package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2's HttpException: a failed request (I/O error or HTTP code >= 300). */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
