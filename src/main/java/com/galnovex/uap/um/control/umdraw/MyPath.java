/*
 * Records a pen stroke as a smoothed path and redraws the whole path onto the given canvas on each
 * move. Undo and redo later redraw the stored path with the same paint.
 */
package com.galnovex.uap.um.control.umdraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class MyPath extends Action {// 继承了Action
	public Path path = new Path();
	public Paint paint;
	float tempX, tempY;

	MyPath(float startX, float startY, Paint p) {
		this.paint = p;

		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setStyle(Paint.Style.STROKE);
		path.moveTo(startX, startY);
		path.lineTo(startX, startY);
		tempX = startX;
		tempY = startY;
	}

	public void move(float x, float y, Canvas canvas) {
		float dx = Math.abs(x - tempX);
		float dy = Math.abs(tempY - y);
		// Moves under 4 px on both axes add nothing. Larger moves curve to the midpoint of the
		// previous and new points, with the previous point as control.
		if (dx >= 4 || dy >= 4) {
			path.quadTo(tempX, tempY, (x + tempX) / 2, (y + tempY) / 2);
			tempX = x;
			tempY = y;
		}
		canvas.drawPath(path, paint);
	}

}
