/*
 * One tick label. The text is measured once with the label font, and a RotatedTextPainterNearLine
 * is built for it at the origin. The item remembers the base point it has moved the painter to.
 * placeAt and layout then shift the existing painter by a difference instead of rebuilding it.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.NearTextPosition;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.RotatedTextPainterNearLine;

/** A tick label painted rotated by the label angle beside its base point. */
public class AxisLabelItem extends AxisLabelItemBase {
	private double index;
	private AxisLabel label;
	private RotatedTextPainterNearLine painter;
	/**
	 * Starts at (0, 0), matching the PointF the painter is built with, so base and painter stay in
	 * step from the first move.
	 */
	private PointF base = new PointF();

	public AxisLabelItem(double index, String text, AxisLabel label, NearTextPosition position) {
		this.index = index;
		this.label = label;
		painter = new RotatedTextPainterNearLine(text, TextMeasurer.measureString(text, label.getFont()), label,
				new PointF(), position, label.getAngle());
	}

	@Override
	public double getIndex() {
		return index;
	}

	@Override
	public RectF getBounds() {
		return painter.getBounds();
	}

	/** Moves the base point the text sits beside to (x, y). */
	public void placeAt(float x, float y) {
		// Offsetting by the difference keeps painter and base in sync. For example, placeAt(10, 5)
		// from (0, 0) shifts the painter by (10, 5); a following placeAt(12, 5) shifts it by (2,
		// 0).
		painter.offset(x - base.x, y - base.y);
		base.set(x, y);
	}

	@Override
	public void layout(float x, float y, Alignment horizontal, Alignment vertical) {
		RectF b = getBounds();
		// Example: Far with x = 100 and a width of 30 gives left = 70. The bounds then move by 70
		// - b.left, and so does the base point.
		float left = horizontal == Alignment.Near ? x : horizontal == Alignment.Far ? x - b.width() : x - b.width() / 2;
		float top = vertical == Alignment.Near ? y : vertical == Alignment.Far ? y - b.height() : y - b.height() / 2;
		float dx = left - b.left, dy = top - b.top;
		placeAt(base.x + dx, base.y + dy);
	}

	@Override
	public DrawCommand createDrawCommand() {
		// The colour is read at drawing time, so colour changes made after layout still apply.
		return painter.createDrawCommand(label.getActualTextColor());
	}
}
