/*
 * Callback pair reporting that a script page finished loading or failed with an error text.
 */
package com.galnovex.uap.um.core;

/**
 * 脚本容器页面加载完成（或失败）的回调。
 */
public interface IPageFinish {
	void onAfterInit();

	void onError(String error);
}
