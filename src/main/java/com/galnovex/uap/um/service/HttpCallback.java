/*
 * Error text arrives through the same method as a normal reply body.
 */
package com.galnovex.uap.um.service;

/**
 * HTTP请求的结果回调：execute收到回复正文（出错时为描述错误的文本）。
 */
public interface HttpCallback {
	void execute(String result);
}
