package com.galnovex.uap.um.control.umdraw;

/** Where one stamp of a MyPic was placed (top-left corner). */
class PicCoordinate {
	/**
	 * Canvas pixels: the touch point minus half the stamp size.
	 */
	float x, y;

	PicCoordinate(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
