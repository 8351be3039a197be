/*
 * Draws a round switch thumb as a white disc with a faint outline, sized to fit the shorter side
 * of the view.
 */
package com.galnovex.uap.um.control.xswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 开关（UMSwitch）上滑动的圆形拨块：白色圆面加一圈淡灰色描边，大小和位置由UMSwitch的布局参数决定。
 */
public class XSwitchButton extends View {
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XSwitchButton(Context context) {
		super(context);
		mFill.setColor(Color.WHITE);
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setStrokeWidth(1.5f);
		// Black at alpha 60 out of 255 shows as light grey over the white disc.
		mStroke.setARGB(60, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The shorter side sets the radius, so a 40 by 30 view gives a circle of radius 15,
		// centred.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, r, mFill);
		// The stroke is centred on its path, so pulling it in by half its width keeps the 1.5 px
		// outline inside the disc's edge.
		canvas.drawCircle(cx, cy, r - mStroke.getStrokeWidth() / 2, mStroke);
	}
}
