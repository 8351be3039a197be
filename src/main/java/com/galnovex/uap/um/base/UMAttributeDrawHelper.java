/*
 * Turns border attributes from a UMAttributeSet into the per-side colours and widths that
 * UMCommon.drawLinewithBorder paints onto a view's canvas. drawBorder first has setAttribute fill
 * the shared static fields and then passes them on with phase 0 for every side, so the two steps
 * must stay in that order within one call. Only a side that has a width attribute gets a colour,
 * and without a colour attribute that side falls back to a fixed colour per side.
 */
package com.galnovex.uap.um.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.galnovex.uap.um.util.UMCommon;

/**
 * @Description:绘制边框辅助类 渲染各种边框属性
 */
public class UMAttributeDrawHelper {

	public static final String BORDER_TOP_COLOR = "border-top-color"; // border-top-color
	public static final String BORDER_TOP_WIDTH = "border-top-width"; // border-top-width
	public static final String BORDER_LEFT_COLOR = "border-left-color"; // border-left-color
	public static final String BORDER_LEFT_WIDTH = "border-left-width"; // border-left-width
	public static final String BORDER_BOTTOM_COLOR = "border-bottom-color"; // border-bottom-color
	public static final String BORDER_BOTTOM_WIDTH = "border-bottom-width"; // border-bottom-width
	public static final String BORDER_RIGHT_COLOR = "border-right-color"; // border-right-color
	public static final String BORDER_RIGHT_WIDTH = "border-right-width"; // border-right-width
	public static final String COLOR = "color"; // color

	/**
	 * Shared static state: concurrent draws on different threads interfere.
	 */
	private static int topcolor, leftcolor, bottomcolor, rightcolor, topwidth, leftwidth, bottomwidth, rightwidth, color;

	// 绘制边框
	public static void drawBorder(Canvas canvas, View view, UMAttributeSet set) {
		// Must run before drawing; it reads the width keys from the set.
		setAttribute(set);

		// 绘制边框线
        int Phase = 0;
		// color is never assigned in this class, so it is passed as 0 next to the four side
		// values.
		UMCommon.drawLinewithBorder(canvas, view, color,
				topcolor, topwidth, Phase,
				leftcolor, leftwidth, Phase,
				bottomcolor, bottomwidth, Phase,
				rightcolor, rightwidth, Phase);
	}

	//test
	public static void test(Canvas cs, View view) {
		Paint paint = new Paint();

		paint.setColor(0xffff0000);
		paint.setStrokeWidth(50f);
		cs.drawLine(0, 0, view.getWidth() - 1, 0, paint);

		cs.drawLine(0, 0, 0, view.getHeight() - 1, paint);

		cs.drawLine(view.getWidth() - 1, 0, view.getWidth() - 1, view.getHeight() - 1, paint);

		cs.drawLine(0, view.getHeight() - 1, view.getWidth() - 1, view.getHeight() - 1, paint);
	}

	// 设置边框属性项
	private static void setAttribute(UMAttributeSet set) {
		// A side without its border-*-color attribute keeps its fixed colour; a non-integer width
		// throws NumberFormatException.
		topcolor = leftcolor = bottomcolor = rightcolor = 0;
		// Zeroing every side first stops a side whose width is absent from this set from keeping
		// the values of the previous call.
		topwidth = leftwidth = bottomwidth = rightwidth = 0;
		// For example, border-top-width 2 with no border-top-color gives a top width of 2 in
		// Color.RED, while border-top-color alone, with no width, leaves the top at colour 0 and
		// width 0.
		if (set.containsKey(BORDER_TOP_WIDTH)) {
			topcolor = set.containsKey(BORDER_TOP_COLOR) ? UMAttributeHelper.getColor(set.get(BORDER_TOP_COLOR)) : Color.RED;
			topwidth = Integer.parseInt(set.get(BORDER_TOP_WIDTH));
		}
		if (set.containsKey(BORDER_LEFT_WIDTH)) {
			leftcolor = set.containsKey(BORDER_LEFT_COLOR) ? UMAttributeHelper.getColor(set.get(BORDER_LEFT_COLOR)) : Color.YELLOW;
			leftwidth = Integer.parseInt(set.get(BORDER_LEFT_WIDTH));
		}
		if (set.containsKey(BORDER_BOTTOM_WIDTH)) {
			bottomcolor = set.containsKey(BORDER_BOTTOM_COLOR) ? UMAttributeHelper.getColor(set.get(BORDER_BOTTOM_COLOR)) : Color.BLACK;
			bottomwidth = Integer.parseInt(set.get(BORDER_BOTTOM_WIDTH));
		}
		if (set.containsKey(BORDER_RIGHT_WIDTH)) {
			rightcolor = set.containsKey(BORDER_RIGHT_COLOR) ? UMAttributeHelper.getColor(set.get(BORDER_RIGHT_COLOR)) : Color.BLUE;
			rightwidth = Integer.parseInt(set.get(BORDER_RIGHT_WIDTH));
		}

	}
}
