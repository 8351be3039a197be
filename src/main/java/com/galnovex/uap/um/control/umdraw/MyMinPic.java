package com.galnovex.uap.um.control.umdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/** A cut image placed with a matrix; it is drawn once, whole, and has no moves. */
class MyMinPic extends Action {
	public Bitmap bm;
	public Matrix m;

	MyMinPic(Matrix m, Bitmap bm) {
		this.m = m;
		this.bm = bm;
	}

	@Override
	public void draw(Canvas canvas) {
		// The bitmap is drawn through m with a null paint. The object is held, not copied, so
		// later changes to m move every replay.
		canvas.drawBitmap(bm, m, null);
	}

	public void move(float x, float y, Canvas canvas) {
	}
}
