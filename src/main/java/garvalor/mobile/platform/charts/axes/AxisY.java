/*
 * Value axis of an XY plot. It is vertical on the left, or horizontal at the bottom when the plot
 * is rotated. It uses Range labels and visible grid lines, and takes its decimal precision from
 * the data points when none has been set.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.series.Series;

public class AxisY extends Axis2D {
	private GridLines gridLines;
	private int precision;

	private AxisY() {
		precision = 0;
	}

	public AxisY(XYPlot plot) {
		super(plot);
		precision = 0;
	}
	
	/**
	 * A positive precision is returned at once. Otherwise the highest precision of the first point
	 * of each visible non-empty series is stored, so once it is above zero later calls reuse it
	 * without scanning again.
	 */
	@Override
	public int getPrecision() {
		if(precision > 0)
			return precision;
		if(getPlot().getVisibleSeries() != null){
			for(Series series : getPlot().getVisibleSeries()){
				if(series.getPoints() != null && series.getPoints().size()>0){
					int p = series.getPoints().get(0).getPrecision();
					if(precision < p)
						precision = p;
				}
			}
		}
		return precision;
	}

	@Override
	public AxisPosition getAxisPosition() {
		return getXYPlot().isRotated() ? AxisPosition.Bottom
				: AxisPosition.Left;
	}

	@Override
	protected GridLines createGridLines() {
		gridLines = new GridLines(this);
		gridLines.setVisible(true);
		return gridLines;
	}

	@Override
	public boolean isVertical() {
		return !getXYPlot().isRotated();
	}

	@Override
	protected AxisLabel createLabel() {
		AxisLabel label = new AxisLabel(this);
		label.setLabelMode(AxisLabelMode.Range);
		return label;
	}

	/**
	 * Uses the private constructor, which takes no plot, to make the instance that cloning fills
	 * in.
	 */
	@Override
	protected ChartElement createObjectForClone() {
		return new AxisY();
	}

	@Override
	public boolean isValueAxis() {
		return true;
	}

	public GridLines getGridLines() {
		return gridLines;
	}

}
