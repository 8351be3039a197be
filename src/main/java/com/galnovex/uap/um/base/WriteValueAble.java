/*
 * Control that accepts a value written back to it as a string.
 */
package com.galnovex.uap.um.base;

/**
 * 可由选择器回写值的控件：日期、时间选择对话框确定后把选中的值交给控件。
 */
public interface WriteValueAble {
	void writeValue(String value);
}
