/*
 * Contract for controls that keep their own event listeners, registered by event name.
 */
package com.galnovex.uap.um.base;

/**
 * 自己保存事件监听的控件（如UMSearchControl的onsearch）：事件通过setEvent登记到控件上。
 */
public interface UMEventListener {
	void setEvent(String eventName, OnEventListener listener);
}
