package com.galnovex.uap.um.base;

/**
 * 可由脚本访问的控件：on*属性注册为事件，剩余属性逐个交回控件处理。
 */
public interface UMThirdControl extends UMControl {
}
