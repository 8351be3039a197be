/*
 * One static helper reads the display size from the context's resources and turns it into a ratio
 * that is the same in either orientation.
 */
package com.galnovex.uap.um.Camera;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 相机预览的屏幕尺寸工具：屏幕的高宽比，用来挑选比例相同的预览尺寸。
 */
public class CameraDisplayUtil {

	/** 屏幕长边与短边之比，例如1920x1080为1.777 */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// A zero short side yields 1 instead of a division by zero.
		return shortSide == 0 ? 1f : (float) longSide / shortSide;
	}
}
