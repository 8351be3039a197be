/*
 * Callback given the toggle button whose state has just switched.
 */
package com.galnovex.uap.um.base;

import com.galnovex.uap.um.control.UMToggleButton;

/**
 * 开关按钮打开或关闭时的回调（UMToggleButton.setSwitchOn/setSwitchOff）。
 */
public interface UMSwitchListener {
	void onSwitch(UMToggleButton button);
}
