package garvalor.mobile.platform.charts.seriesview;

import java.util.List;

import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/** Data ranges of a series: X is the point index 0..n-1, Y spans the first values. */
public class XYSeriesRangeCalcuator {
	private Series series;

	public XYSeriesRangeCalcuator(Series series) {
		this.series = series;
	}

	/** Null when the series has no points. */
	public DoubleRange computeXRange() {
		List<SeriesPoint> points = series.getActualPoints();
		if (points == null || points.isEmpty())
			return null;
		// X spans point indexes, not arguments: five points give 0..4, and one point gives 0..0.
		return new DoubleRange(0, points.size() - 1);
	}

	/** Null when the series has no points. */
	public DoubleRange computeYRange() {
		List<SeriesPoint> points = series.getActualPoints();
		if (points == null || points.isEmpty())
			return null;
		// Starting at the opposite extremes lets the first value set both ends. A single point
		// gives a zero-width range, and a NaN value makes both ends NaN.
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (SeriesPoint p : points) {
			double v = p.valueAt(0);
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return new DoubleRange(min, max);
	}
}
