/*
 * Reads the display metrics of the context's resources.
 */
package com.galnovex.sns.im.util.common;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class DensityUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 10 dip at density 2.0 gives 20 px, unrounded.
	 */
	public static float dipTopx(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}
}
