/*
 * Success and failure arrive through separate methods; error codes are strings.
 */
package com.galnovex.uap.um.service;

import org.json.JSONObject;

/**
 * 服务调用的回调：成功时收到结果JSON，失败时收到错误码与信息。
 */
public interface ServiceCallback {
	void execute(JSONObject result);

	void error(String code, String msg);
}
