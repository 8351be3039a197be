/*
 * Single entry point an object implements to run its data binding.
 */
package com.galnovex.uap.um.core;

/**
 * 数据绑定入口。
 */
public interface IUMDataBinding {
	void onDatabinding();
}
