/*
 * Holds a binding's current field and the field it was created with; the original field never
 * changes and is empty instead of null.
 */
package com.galnovex.uap.um.binder;

/**
 * 绑定信息：绑定字段，以及最初给出的字段（列表行把绑定字段改写为完整路径后仍保留它）。
 */
public class BindInfo {
	private String mBindField;
	private final String mOriginField;

	public BindInfo(String bindField) {
		mBindField = bindField;
		mOriginField = bindField == null ? "" : bindField;
	}

	public String getBindField() {
		return mBindField;
	}

	public void setBindField(String bindField) {
		mBindField = bindField;
	}

	public String getOriginField() {
		return mOriginField;
	}
}
