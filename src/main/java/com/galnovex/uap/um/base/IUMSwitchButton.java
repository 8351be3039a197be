/*
 * Contract for on/off buttons, with an image resource for each state and an optional parent group.
 */
package com.galnovex.uap.um.base;

/**
 * 开关类按钮（UMToggleButton）：打开、关闭、切换状态，并可归属于一个按钮组（UMToggleButtonGroup）。
 */
public interface IUMSwitchButton {
	void on();

	void off();

	boolean isOn();

	/** 按当前状态isOn切换：打开的关闭，关闭的打开 */
	void switch_(boolean isOn);

	/** 所属的按钮组；组负责组内按钮的互斥 */
	void setParent(Object parent);

	void setOnImageResource(int onImage);

	void setOffImageResource(int offImage);
}
