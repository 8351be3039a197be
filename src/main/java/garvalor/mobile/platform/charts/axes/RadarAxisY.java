package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.series.Series;

/** Radial value axis of a radar plot: from the centre up, with grid rings at its ticks. */
public class RadarAxisY extends Axis2D {
	/**
	 * Both constructors zero the margin, so a clone maps values the same way as an axis built with
	 * a plot.
	 */
	private RadarAxisY() {
		getAxisMapping().setMargin(0);
	}

	public RadarAxisY(RadarPlot plot) {
		super(plot);
		getAxisMapping().setMargin(0);
	}

	@Override
	public AxisPosition getAxisPosition() {
		return AxisPosition.Left;
	}

	@Override
	protected GridLines createGridLines() {
		return new GridLines(this);
	}

	@Override
	protected AxisLabel createLabel() {
		return new AxisLabel(this);
	}

	@Override
	public boolean isValueAxis() {
		return true;
	}

	/** The largest precision of the first points of the visible series. */
	@Override
	public int getPrecision() {
		// Starts at 0, so with no plot, no visible series or only empty series the labels get no
		// decimals.
		int precision = 0;
		if (getPlot() != null)
			for (Series series : getPlot().getVisibleSeries())
				if (series.getPoints().size() > 0)
					precision = Math.max(precision, series.getPoints().get(0).getPrecision());
		return precision;
	}

	public GridLines getGridLines() {
		return gridLines;
	}

	@Override
	protected ChartElement createObjectForClone() {
		// The clone is built without a plot and keeps the zero margin.
		return new RadarAxisY();
	}
}
