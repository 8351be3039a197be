/*
 * Page hooks for initialization from a Bundle, for load, and for data returned under a key.
 */
package com.galnovex.uap.um.core;

import android.os.Bundle;

/**
 * 页面的初始化、加载和接收返回数据。
 */
public interface IReturn {
	void onInit(Bundle bundle);

	void onLoad();

	void onReturn(String key, Object data);
}
