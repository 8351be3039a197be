package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.XYPlot;

/**
 * The argument axis of an XY plot: at the bottom (at the left when the plot is rotated), its
 * labels are the point arguments; its grid lines are hidden by default.
 */
public class AxisX extends Axis2D {
	/**
	 * The ownerless instance used by createObjectForClone.
	 */
	private AxisX() {
	}

	public AxisX(XYPlot plot) {
		super(plot);
	}

	@Override
	public AxisPosition getAxisPosition() {
		return getXYPlot().isRotated() ? AxisPosition.Left : AxisPosition.Bottom;
	}

	@Override
	public boolean isVertical() {
		// Same result as the position test: the axis is vertical exactly when it sits on the left.
		return getXYPlot().isRotated();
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

	public GridLines getGridLines() {
		return gridLines;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new AxisX();
	}
}
