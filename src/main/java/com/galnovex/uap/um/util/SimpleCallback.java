/*
 * Reports an asynchronous result as a status code and a result object.
 */
package com.galnovex.uap.um.util;

/**
 * 异步操作的简单回调：状态与结果。
 */
public interface SimpleCallback {
	void callback(int status, Object result);
}
