/*
 * Mutable width and height pair with public fields, built from numbers, from a rectangle's size,
 * or copied from another Dimension.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

/** Width and height in pixels. */
public class Dimension {
	public float width;
	public float height;

	public Dimension() {
	}

	public Dimension(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public Dimension(RectF rect) {
		this(rect.width(), rect.height());
	}

	/**
	 * Copies the two values, so later changes to size do not reach this object.
	 */
	public Dimension(Dimension size) {
		this(size.width, size.height);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
