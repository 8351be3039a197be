/*
 * Runtime control contract: init, setup, property writes singly or as a set, property reads and
 * event registration.
 */
package com.galnovex.uap.um.base;

/**
 * 运行时控件的统一接口：初始化、属性、事件。
 */
public interface UMControl {
	void init();

	void setup();

	void setProperty(String key, String value);

	void setProperty(UMAttributeSet attrs);

	String getProperty(String key);

	void setEvent(String eventName, OnEventListener listener);

	/** 全部属性，形如 {k1=v1, k2=v2} */
	String getAllProperty();
}
