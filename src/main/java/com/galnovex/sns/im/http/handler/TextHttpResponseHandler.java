/*
 * Buffers the whole answer body in memory, reporting progress per chunk, decodes it as UTF-8 and
 * posts onSuccess or onFailure to the thread chosen by post; sendFailure posts onFailure with no
 * text.
 */
package com.galnovex.sns.im.http.handler;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * Takes the answer's body as UTF-8 text: onSuccess for a 2xx status, onFailure otherwise.
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

	public TextHttpResponseHandler() {
		super();
	}

	public TextHttpResponseHandler(Looper looper) {
		super(looper);
	}

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	/** @param responseString the body of the answer, null when none came */
	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	@Override
	public void sendResponse(final int statusCode, final Header[] headers, InputStream body, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A null body, such as a missing error stream, leaves the text empty; null text reaches
		// onFailure only through sendFailure.
		if (body != null) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = body.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				// length is -1 when the server gives none; the count passed is what has been read
				// so far.
				sendProgress(out.size(), length);
			}
		}
		final String text = out.toString("UTF-8");
		post(new Runnable() {
			@Override
			public void run() {
				// Only a 2xx status goes to onSuccess; any other status becomes onFailure with an
				// HttpResponseException carrying the status and text.
				if (statusCode >= 200 && statusCode < 300) {
					onSuccess(statusCode, headers, text);
				} else {
					onFailure(statusCode, headers, text, new HttpResponseException(statusCode, text));
				}
			}
		});
	}

	@Override
	public void sendFailure(final int statusCode, final Header[] headers, final Throwable error) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, null, error);
			}
		});
	}
}
