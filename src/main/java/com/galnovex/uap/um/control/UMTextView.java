/*
 * A plain TextView with a setter that shows an empty string in place of null.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.TextView;

/**
 * 控件内部使用的文字标签，例如单选组和日期时间对话框的标题。
 */
public class UMTextView extends TextView {

	public UMTextView(Context context) {
		super(context);
	}

	/** 显示文字；null显示为空 */
	public void setUMTextViewText(String text) {
		setText(text == null ? "" : text);
	}
}
