/*
 * Describes a stroke for canvas drawing: its colour, its width, whether it is dashed, and a
 * visibility flag that the constructors derive. getPaint builds a new anti-aliased stroke Paint on
 * every call, so changing one returned Paint never changes the pen.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/** Stroke: colour, width and dashing. getPaint returns a new Paint on each call. */
public class ChartPen extends GraphicsElement {
	private DrawColor color;
	private float width;
	private boolean dashed;
	private boolean visible = true;

	public ChartPen() {
		this(DrawColor.BLACK, 1);
	}

	public ChartPen(DrawColor color, float width) {
		this(color, width, false);
	}

	public ChartPen(DrawColor color, float width, boolean dashed) {
		this.color = color;
		this.width = width;
		this.dashed = dashed;
		// A null or empty colour, or a width of zero or less, makes the pen invisible. setVisible
		// can still override this later.
		this.visible = !DrawColor.isEmpty(color) && width > 0;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public DrawColor getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public Paint getPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color.getRGB());
		paint.setStrokeWidth(width);
		if (dashed)
			paint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		return paint;
	}
}
