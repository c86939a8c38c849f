package com.telmetra.android.net;

import android.os.Handler;

import okhttp3.RequestBody;

/**
 * 网络请求: every reply reaches the given Handler as a Message whose what is 0 on success (the
 * body in obj), 1 on a server error (the server's text in obj) and -1 on a network error.
 */
public abstract class HttpAbstract {

	public static final int SUCCESS = 0;
	public static final int SERVER_ERROR = 1;
	public static final int NETWORK_ERROR = -1;

	public abstract void post(String url, RequestBody body, Handler handler);

	public abstract void get(String url, String params, Handler handler);

	/**
	 * Like get, with the Yelp API key as a Bearer authorization header.
	 */
	public abstract void getWithHeader(String url, String params, Handler handler);
}
