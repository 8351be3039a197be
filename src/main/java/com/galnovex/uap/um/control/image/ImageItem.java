/*
 * A mutable record for one image in the picker; isSelected starts false.
 */
package com.galnovex.uap.um.control.image;

import java.io.File;

/**
 * 图片选择器中的一张图片：文件路径和是否被选中。
 */
public class ImageItem {
	public String imagePath;
	public boolean isSelected = false;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** 图片文件的最后修改时间（毫秒），文件不存在时为0；选择器按它把新图片排在前面 */
	public long getLastTime() {
		// Reads the file system on each call; File.lastModified returns 0 for a missing file.
		return imagePath == null ? 0 : new File(imagePath).lastModified();
	}
}
