package garvalor.mobile.platform.charts.axes;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.draw.DrawCommand;

/** One tick label: the axis value it belongs to, its bounds and its drawing. */
public abstract class AxisLabelItemBase {
	/**
	 * The axis value of the tick, or the point's position in Series mode.
	 */
	public abstract double getIndex();

	public abstract RectF getBounds();

	/**
	 * Moves the label so that its bounds sit at (x, y): Near puts the left (top) edge there, Far
	 * the right (bottom) edge, Center the middle.
	 */
	public abstract void layout(float x, float y, Alignment horizontal, Alignment vertical);

	public abstract DrawCommand createDrawCommand();
}
