/*
 * Angle axis of a radar plot. It always reports the Top position, its grid lines are hidden, and
 * its labels are in Series mode, so each argument of the primary series gets a label.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.RadarPlot;

/** Angle axis of a radar plot: one label per argument around the circle. */
public class RadarAxisX extends Axis2D {
	private RadarAxisX() {
		// The private constructor exists for createObjectForClone and has no plot; like the public
		// one, it sets the mapping margin to zero.
		getAxisMapping().setMargin(0);
	}

	public RadarAxisX(RadarPlot plot) {
		super(plot);
		getAxisMapping().setMargin(0);
	}

	@Override
	public AxisPosition getAxisPosition() {
		return AxisPosition.Top;
	}

	@Override
	protected GridLines createGridLines() {
		GridLines lines = new GridLines(this);
		lines.setVisible(false);
		return lines;
	}

	@Override
	protected AxisLabel createLabel() {
		AxisLabel label = new AxisLabel(this);
		label.setLabelMode(AxisLabelMode.Series);
		return label;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarAxisX();
	}
}
