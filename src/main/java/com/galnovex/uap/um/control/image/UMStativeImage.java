package com.galnovex.uap.um.control.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 静态图片视图：记住加载失败时显示的图片（errimage），网络图片加载失败时由BitmapUtil换上它。
 */
public class UMStativeImage extends ImageView {
	private String mErrimage = "";

	public UMStativeImage(Context context) {
		super(context);
	}

	public String getErrimage() {
		return mErrimage;
	}

	public void setErrimage(String errimage) {
		mErrimage = errimage == null ? "" : errimage;
	}
}
