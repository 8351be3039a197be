package com.galnovex.sns.im.util.message;

import org.apache.http.Header;

/**
 * Result of an attachment's upload or download: on success the attach id (upload) or the local
 * path (download).
 */
public interface ResHttpCallBack {

	void onSuccess(int statusCode, Header[] headers, String result);

	void onProgress(int bytesDone, int totalSize);

	void onFailure(int statusCode, Header[] headers, Throwable error);

	interface ResUploadCallBack extends ResHttpCallBack {
	}

	interface ResDownloadCallBack extends ResHttpCallBack {
	}
}
