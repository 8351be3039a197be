/*
 * Draws the radial axis of a radar plot: a ring for each tick value, then a line from the centre
 * straight up with a tick at each value, then the labels. Labels are laid out with the cartesian
 * layout of the base class.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * The radial axis of a radar plot: a line from the centre to the top of the circle with its
 * ticks and labels, and a grid ring at each tick value.
 */
public class RadarAxisYViewData extends RadarAxisViewData {
	public RadarAxisYViewData(TextMeasurer textMeasurer, RadarAxisY axis) {
		super(textMeasurer, axis);
	}

	@Override
	public float measurePolar(float width, float height) {
		// The radius is half the shorter side, so the circle fits the given area.
		return Math.min(width, height) / 2;
	}

	@Override
	public void layoutPolar(float left, float top, float right, float bottom) {
		// The radial axis is a straight line, so the polar layout reuses the cartesian one.
		layoutCartesian(left, top, right, bottom);
	}

	@Override
	protected DrawCommand createAxisDrawCommand() {
		ContainerDrawCommand command = new ContainerDrawCommand();
		RectF circle = getAxis().getPlot().getSeriesBounds();
		// The radius comes from the width of the series bounds only; the centre is the middle of
		// those bounds.
		float cx = circle.centerX(), cy = circle.centerY(), radius = circle.width() / 2;
		AxisMapping mapping = getAxis().getAxisMapping();
		GridLines grid = getAxis().gridLines;
		if (grid.isVisible()) {
			BorderStyle ring = new BorderStyle();
			ring.setColor(grid.getActualColor(getAxis().getAppearance().getLineAppearance()));
			ring.setThickness(grid.getLineStyle().getThickness());
			for (AxisLabelItemBase item : items) {
				// Example: radius 100 and coefficient 0.5 give a ring of radius 50.
				float r = mapping.valueToCoefficient(item.getIndex()) * radius;
				// A value at or below the axis start maps to r <= 0 and gets no ring, so no
				// degenerate circle is drawn at the centre.
				if (r <= 0)
					continue;
				Path path = new Path();
				path.addCircle(cx, cy, r, Path.Direction.CW);
				// The EMPTY fill and null second style leave only the ring's outline in the grid
				// colour.
				command.addChildCommand(new PathDrawCommand(path, DrawColor.EMPTY, null, ring));
			}
		}
		if (getAxis().isVisible()) {
			DrawColor color = getAxis().actualColor();
			command.addChildCommand(LineStyle.createDrawCommand(new PointF(cx, cy), new PointF(cx, cy - radius), color,
					getAxis().getThickness()));
			for (AxisLabelItemBase item : items) {
				float y = cy - mapping.valueToCoefficient(item.getIndex()) * radius;
				// Each tick is tickSize pixels long and runs left from the axis line at the
				// value's height.
				command.addChildCommand(LineStyle.createDrawCommand(new PointF(cx - tickSize, y), new PointF(cx, y), color,
						getAxis().getThickness()));
			}
		}
		// Labels are added last, so they are drawn over the rings and the axis line.
		if (getAxis().getLabel().isVisible())
			for (AxisLabelItemBase item : items)
				command.addChildCommand(item.createDrawCommand());
		return command;
	}
}
