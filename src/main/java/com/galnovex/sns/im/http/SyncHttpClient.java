package com.galnovex.sns.im.http;

import com.galnovex.sns.im.http.handler.AsyncHttpResponseHandler;

/**
 * An AsyncHttpClient whose requests run on the calling thread: the call returns after the
 * handler's callbacks have run.
 */
public class SyncHttpClient extends AsyncHttpClient {

	public SyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
		super(fixNoHttpResponseException, httpPort, httpsPort);
	}

	@Override
	protected void execute(AsyncHttpResponseHandler handler, Runnable request) {
		// Set before running, so callbacks run inline and have finished by the time this call
		// returns.
		handler.setUseSynchronousMode(true);
		request.run();
	}
}
