package com.galnovex.uap.um.control.umdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Stamp stroke: the stamp bitmap is drawn at the touch-down point and again along the gesture;
 * every place is kept in cos so undo and redo can draw the stroke again.
 */
class MyPic extends Action {
	public Bitmap bm;
	public List<PicCoordinate> cos = new ArrayList<PicCoordinate>();
	float tempX, tempY;

	MyPic(Bitmap bm, float startX, float startY, Canvas canvas) {
		this.bm = bm;
		// The first stamp is drawn at once, so a tap with no moves still leaves one.
		stamp(startX, startY, canvas);
	}

	public void move(float x, float y, Canvas canvas) {
		// A new stamp only once the finger has moved by half the stamp, so stamps do not pile up.
		if (Math.abs(x - tempX) >= bm.getWidth() / 2f || Math.abs(y - tempY) >= bm.getHeight() / 2f) {
			stamp(x, y, canvas);
		}
	}

	/** Draws the stamp centred on (x, y) and records its corner. */
	private void stamp(float x, float y, Canvas canvas) {
		PicCoordinate co = new PicCoordinate(x - bm.getWidth() / 2f, y - bm.getHeight() / 2f);
		cos.add(co);
		canvas.drawBitmap(bm, co.x, co.y, null);
		// This is the centre of the last stamp; the next distance is measured from it.
		tempX = x;
		tempY = y;
	}
}
