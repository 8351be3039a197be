/*
 * Reports an IM operation's result, its error code and message, or progress.
 */
package com.galnovex.sns.im.core;

/**
 * IM操作结果回调
 */
public interface YYIMCallBack {

	void onSuccess(Object object);

	void onError(int errno, String errmsg);

	void onProgress(int progress, String status);
}
