package com.galnovex.uap.um.control.umdraw;

import android.graphics.Canvas;

/**
 * One recorded drawing step of DrawView (a stroke, an erase, a placed picture); undo and redo
 * replay the recorded steps.
 */
abstract class Action {

	/** Draws the whole step at once; steps that grow with the gesture draw in move instead. */
	public void draw(Canvas canvas) {
	}

	/** Extends the step to the touch point (x, y) and draws it on the canvas. */
	public abstract void move(float x, float y, Canvas canvas);
}
