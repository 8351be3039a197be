package com.galnovex.uap.um.control.umdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Preview of the pen: a dot of the current pen colour and size, centred in the view. */
public class PenSizeView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is the diameter in pixels. The dot's radius is half of it, so 10 gives 5 px.
	 */
	private int paintSize = 10;

	public PenSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot is red until setPaintColor is called.
		paint.setColor(Color.RED);
	}

	public void setPaintColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setPaintSize(int size) {
		paintSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paintSize / 2f, paint);
	}
}
