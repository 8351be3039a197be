package com.galnovex.sns.im.http.handler;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * Receives the answer of a request made by AsyncHttpClient. The callbacks run on the looper given
 * (by default that of the thread that made the handler); without a looper, or for a
 * SyncHttpClient, they run on the thread of the request.
 */
public abstract class AsyncHttpResponseHandler {

	private final Handler handler;
	private boolean synchronous;

	public AsyncHttpResponseHandler() {
		// myLooper is null on a thread without a looper, such as a pool thread; callbacks then run
		// inline.
		this(Looper.myLooper());
	}

	public AsyncHttpResponseHandler(Looper looper) {
		handler = looper == null ? null : new Handler(looper);
	}

	/** Callbacks run on the request's thread from now on. */
	public void setUseSynchronousMode(boolean synchronous) {
		this.synchronous = synchronous;
	}

	/** Runs the callback on the handler's thread. */
	protected void post(Runnable callback) {
		// Inline when synchronous or without a looper; otherwise queued, so it runs after the
		// request thread has moved on.
		if (synchronous || handler == null) {
			callback.run();
		} else {
			handler.post(callback);
		}
	}

	/** Bytes sent or received so far of totalSize (-1 when unknown). */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	public void sendProgress(final long done, final long total) {
		post(new Runnable() {
			@Override
			public void run() {
				// onProgress takes ints, so these counts hold only for sizes below 2^31 bytes.
				onProgress((int) done, (int) total);
			}
		});
	}

	/**
	 * Reads the answer, on the request's thread.
	 *
	 * @param body the answer's body (the error body for a status of 400 and above), or null
	 * @param length the body's length, -1 when unknown
	 */
	public abstract void sendResponse(int statusCode, Header[] headers, InputStream body, long length) throws IOException;

	/** The request failed before a status arrived (statusCode 0) or while reading the answer. */
	public abstract void sendFailure(int statusCode, Header[] headers, Throwable error);
}
