/*
 * Every request form builds an OkHttp Request and goes through enqueue. enqueue turns the outcome
 * into one of HttpAbstract's codes on the caller's Handler.
 */
package com.telmetra.android.net;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HttpAbstract on OkHttp: requests run on OkHttp's threads and their replies are sent to the
 * Handler, which hands them to the thread it was created on.
 */
public class HttpRequestAbstractImpl extends HttpAbstract {

	private static final String YELP_API_KEY = "telmetra-yelp-api-key";

	/**
	 * One client for every instance, so the many short-lived HttpRequestAbstractImpl objects share
	 * its connections and threads.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	@Override
	public void post(String url, RequestBody body, Handler handler) {
		enqueue(new Request.Builder().url(url).post(body).build(), handler);
	}

	@Override
	public void get(String url, String params, Handler handler) {
		// The URL and params are joined with no separator, so the caller supplies "?" or passes an
		// empty string.
		enqueue(new Request.Builder().url(url + params).build(), handler);
	}

	@Override
	public void getWithHeader(String url, String params, Handler handler) {
		enqueue(new Request.Builder().url(url + params)
				.header("Authorization", "Bearer " + YELP_API_KEY).build(), handler);
	}

	private void enqueue(Request request, final Handler handler) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// The message text of the IOException, which can be null.
				handler.obtainMessage(NETWORK_ERROR, e.getMessage()).sendToTarget();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read to the end on OkHttp's thread before the message is sent. Any
				// status outside 200–299 becomes SERVER_ERROR, with the body as its text.
				String text = response.body().string();
				handler.obtainMessage(response.isSuccessful() ? SUCCESS : SERVER_ERROR, text)
						.sendToTarget();
			}
		});
	}
}
