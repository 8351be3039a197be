package com.galnovex.sns.im.http.handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;

/**
 * Downloads into a file and resumes a partial one. The request asks for the bytes from the
 * file's length on ("Range: bytes=N-"): a 206 answer is appended to the file, a 200 answer
 * (the server sent the whole file) replaces it, and 416 (nothing left past N) means the file is
 * already complete. Any other status fails and leaves the file as it was.
 */
public abstract class RangeFileHttpResponseHandler extends AsyncHttpResponseHandler {

	private final File file;

	public RangeFileHttpResponseHandler(File file) {
		super();
		this.file = file;
	}

	public abstract void onSuccess(int statusCode, Header[] headers, File file);

	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

	@Override
	public void sendResponse(final int statusCode, final Header[] headers, InputStream body, long length) throws IOException {
		if (statusCode == 206 || statusCode == 200) {
			// A 206 counts from the bytes already on disk; a 200 restarts from zero. Example: 4000
			// bytes kept plus a length of 6000 gives a total of 10000.
			long done = statusCode == 206 && file.exists() ? file.length() : 0;
			long total = length < 0 ? -1 : done + length;
			// Appends only for 206; a 200 overwrites the file from its start.
			OutputStream out = new FileOutputStream(file, statusCode == 206);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = body.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					sendProgress(done, total);
				}
			} finally {
				out.close();
			}
		} else if (statusCode != 416) {
			sendFailure(statusCode, headers, new HttpResponseException(statusCode, "download failed"));
			// Returns so that onSuccess does not also run after the failure.
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, headers, file);
			}
		});
	}

	@Override
	public void sendFailure(final int statusCode, final Header[] headers, final Throwable error) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(statusCode, headers, error, file);
			}
		});
	}
}
