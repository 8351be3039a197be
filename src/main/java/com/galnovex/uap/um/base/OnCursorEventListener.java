/*
 * Event listener that is told the row of each list event.
 */
package com.galnovex.uap.um.base;

/**
 * 列表的行事件（onitemclick、ongroupclick、onitemdelete）的监听：列表触发事件前用setPosition
 * 告诉它事件所在的行。
 */
public interface OnCursorEventListener extends OnEventListener {
	void setPosition(int position);
}
