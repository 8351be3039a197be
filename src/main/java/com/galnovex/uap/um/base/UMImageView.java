/*
 * ImageView that is clickable from construction on, for use as an inner button.
 */
package com.galnovex.uap.um.base;

import android.content.Context;
import android.widget.ImageView;

/**
 * 控件内部使用的图片视图（UMSearchControl的搜索、清除按钮）：可点击的ImageView。
 */
public class UMImageView extends ImageView {

	public UMImageView(Context context) {
		super(context);
		setClickable(true);
	}
}
