package com.galnovex.uap.um.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import java.util.regex.Pattern;

/**
 * Action classification for UMActivity.run and border drawing for controls.
 * <ul>
 * <li>A JavaScript action is a call expression such as "save()", "this.load('a')" or
 * "a();b()": it contains "(" after some text and a ")" after that. It goes to the
 * controller through Container.exec.</li>
 * <li>A service is a dotted name without parentheses, "Class.method" or
 * "package.Class.method", as ServiceInvoker.run resolves it (services.xml aliases are
 * looked up there first, so an alias written with a dot is a service too).</li>
 * <li>Everything else, including "action:name", is a native action of the window.</li>
 * </ul>
 */
public class UMCommon {
	private static final String ACTION_PREFIX = "action:";
	/**
	 * Two or more identifiers joined by dots must form the whole string. "Util.run" and "a.b.C.m"
	 * match, but "run", "a..b" and "a.b()" do not.
	 */
	private static final Pattern SERVICE = Pattern
			.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)+");

	public static boolean isJavascript(String action) {
		if (action == null)
			return false;
		String a = action.trim();
		// The "action:" prefix wins even when parentheses follow, so "action:open(1)" is native.
		if (a.startsWith(ACTION_PREFIX))
			return false;
		int open = a.indexOf('(');
		// "(" must not be the first character, and a ")" must come after it. "f()" qualifies, but
		// "(a)" and "f(" do not.
		return open > 0 && a.lastIndexOf(')') > open;
	}

	public static boolean isService(String action) {
		if (action == null)
			return false;
		// Unlike isJavascript there is no trimming, so " a.b" is not a service.
		return SERVICE.matcher(action).matches();
	}

	/**
	 * Draws the four borders of a view inside its bounds. Each side is given as colour,
	 * width (px) and phase; a side of width <= 0 is not drawn, a side colour of 0 takes the
	 * common colour, and a phase > 0 draws the side dashed with dashes and gaps of that length.
	 */
	public static void drawLinewithBorder(Canvas canvas, View view, int color,
			int topColor, int topWidth, int topPhase,
			int leftColor, int leftWidth, int leftPhase,
			int bottomColor, int bottomWidth, int bottomPhase,
			int rightColor, int rightWidth, int rightPhase) {
		float w = view.getWidth();
		float h = view.getHeight();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		if (topWidth > 0) {
			side(p, color, topColor, topWidth, topPhase);
			// Each line sits half its width inside the edge, so the centred stroke stays within
			// the bounds. Width 4 is drawn at y=2 and covers 0 to 4.
			canvas.drawLine(0, topWidth / 2f, w, topWidth / 2f, p);
		}
		if (leftWidth > 0) {
			side(p, color, leftColor, leftWidth, leftPhase);
			canvas.drawLine(leftWidth / 2f, 0, leftWidth / 2f, h, p);
		}
		if (bottomWidth > 0) {
			side(p, color, bottomColor, bottomWidth, bottomPhase);
			canvas.drawLine(0, h - bottomWidth / 2f, w, h - bottomWidth / 2f, p);
		}
		if (rightWidth > 0) {
			side(p, color, rightColor, rightWidth, rightPhase);
			canvas.drawLine(w - rightWidth / 2f, 0, w - rightWidth / 2f, h, p);
		}
	}

	private static void side(Paint p, int color, int sideColor, int width, int phase) {
		// Colour 0 is fully transparent, so it cannot be chosen for a single side. It means "use
		// the common colour".
		p.setColor(sideColor != 0 ? sideColor : color);
		p.setStrokeWidth(width);
		// Dash and gap are both phase px long, so phase 5 gives 5 on and 5 off. Solid sides reset
		// the effect to null because the paint is shared between sides.
		p.setPathEffect(phase > 0 ? new DashPathEffect(new float[] { phase, phase }, 0) : null);
	}
}
