/*
 * Holds a line thickness that assign copies, and gives static factories for a LineDrawCommand
 * between two points. The factories do not read any instance's thickness; callers pass the colour
 * and thickness themselves.
 */
package garvalor.mobile.platform.charts.appearance;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.LineDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Line thickness, and the factory of line draw commands. */
public class LineStyle extends ChartElement {
	private int thickness = 1;

	public LineStyle() {
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new LineStyle();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// Thickness is copied only from another LineStyle; any other source leaves it as it was.
		if (source instanceof LineStyle)
			thickness = ((LineStyle) source).thickness;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public static DrawCommand createDrawCommand(PointF p1, PointF p2, DrawColor color, int thickness) {
		// The short form draws a solid line, with dashed set to false.
		return createDrawCommand(p1, p2, color, thickness, false);
	}

	public static DrawCommand createDrawCommand(PointF p1, PointF p2, DrawColor color, int thickness,
			boolean dashed) {
		return new LineDrawCommand(p1, p2, color, thickness, dashed);
	}
}
