/*
 * isEmpty treats whitespace-only text as empty, for example "  ", and genericId hands id
 * generation to UMActivity.
 */
package com.galnovex.uap.um.common;

import com.galnovex.uap.um.core.UMActivity;

/**
 * 运行时公共方法。
 */
public class Common {

	/** null、空串或只含空白时为空 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 生成一个新的ID（用作请求码、文件名） */
	public static int genericId() {
		return UMActivity.genericId();
	}
}
