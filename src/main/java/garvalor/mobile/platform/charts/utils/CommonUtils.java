package garvalor.mobile.platform.charts.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Helpers of the chart library: density, device kind, rectangles, strings and highlight colours. */
public class CommonUtils {
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	/** True on a large or extra-large screen; false without a context. */
	public static boolean isPad() {
		if (context == null)
			return false;
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** dp to pixels. */
	public static float dip2PX(Context c, int dp) {
		return dp * c.getResources().getDisplayMetrics().density;
	}

	/** dp to pixels with the context set by setContext (density 1 without one). */
	public static int getPx2dp(int dp) {
		if (context == null)
			return dp;
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** rect grown by dx on the left and right and dy at the top and bottom (negative shrinks). */
	public static RectF inflateRect(RectF rect, int dx, int dy) {
		return new RectF(rect.left - dx, rect.top - dy, rect.right + dx, rect.bottom + dy);
	}

	public static boolean stringIsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A hit (highlighted) element is drawn half way to white; otherwise the colour is kept. */
	public static DrawColor correctColorForState(DrawColor color, boolean hit) {
		if (!hit || DrawColor.isEmpty(color))
			return color;
		return color.blend(DrawColor.WHITE, 0.5f);
	}
}
