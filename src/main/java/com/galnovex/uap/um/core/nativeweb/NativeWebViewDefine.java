/*
 * Immutable pair of a page's controller script address and its DSL description address, built from
 * one views entry of the project JSON.
 */
package com.galnovex.uap.um.core.nativeweb;

/**
 * 动态窗口中一个页面的定义：控制器脚本地址与界面描述（DSL）地址。
 */
public class NativeWebViewDefine {
	private final String controller;
	private final String dsl;

	public NativeWebViewDefine(String controller, String dsl) {
		this.controller = controller;
		this.dsl = dsl;
	}

	/** 控制器脚本：http://地址，或本地文件路径 */
	public String getController() {
		return controller;
	}

	/** 界面描述的http://地址 */
	public String getDsl() {
		return dsl;
	}
}
