package com.galnovex.sns.im.cache;

import android.graphics.Bitmap;

/**
 * Told how a FileCacheWork request for data into respObject (a view) goes: onStart before the
 * data is looked for, then onSuccess with its bytes or onFailure.
 */
public interface ICacheCallBackHandler {

	/**
	 * Skipped when the bytes are in memory; onSuccess then comes at once.
	 */
	void onStart(Object respObject, Object data);

	void onSuccess(Object respObject, Object data, byte[] buffer);

	/**
	 * data is null when the request gave none.
	 */
	void onFailure(Object respObject, Object data);

	/** The picture shown while loading or after a failure. */
	void setLoadingImage(Bitmap bitmap);

	void setLoadingImage(int drawableId);
}
