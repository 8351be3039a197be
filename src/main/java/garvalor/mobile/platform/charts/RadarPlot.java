package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.axes.RadarAxisX;
import garvalor.mobile.platform.charts.axes.RadarAxisY;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.RadarPlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.RadarSeriesViewBase;

/**
 * Polar plot: arguments run clockwise around the circle from the right (angle axis), values run
 * from the centre outwards (radial axis).
 */
public class RadarPlot extends ChartPlot implements IXYPlot {
	private RadarAxisX axisX = new RadarAxisX(this);
	private RadarAxisY axisY = new RadarAxisY(this);

	public RadarPlot() {
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarPlot();
	}

	public RadarAxisX getAxisX() {
		return axisX;
	}

	public RadarAxisY getAxisY() {
		return axisY;
	}

	@Override
	public RectF getVisualSeriesBounds() {
		return seriesBounds;
	}

	public double getMinXDistance() {
		// Arguments are one unit apart on the angle axis.
		return 1;
	}

	/**
	 * The angle axis spans 0..n for n arguments, so the points share the full circle; the radial
	 * axis starts at 0 (or the smallest negative value) and ends at the largest value.
	 */
	public void computeAxisRange() {
		int count = 0;
		// min starts at 0 so the radial axis always includes 0; max starts at the lowest double so
		// any series value replaces it.
		double min = 0, max = -Double.MAX_VALUE;
		for (Series series : getVisibleSeries()) {
			// Series with other views do not affect the radar axes.
			if (!(series.getSeriesView() instanceof RadarSeriesViewBase))
				continue;
			count = Math.max(count, series.getActualPoints().size());
			DoubleRange range = series.getYRange();
			if (range != null) {
				min = Math.min(min, range.min);
				max = Math.max(max, range.max);
			}
		}
		// With no values, or with every value 0, the range would be empty, so it gets a span of 1.
		// With no series, max becomes 1.
		if (max <= min)
			max = min + 1;
		// Six points give a 0 to 6 range, so each takes 60 degrees and the last does not land on
		// the first. The floor of 1 keeps the range non-empty when there are no points.
		axisX.getAxisMapping().computeRange(0, Math.max(count, 1));
		axisY.getAxisMapping().computeRange(min, max);
	}

	@Override
	public PlotViewData calculateViewData(TextMeasurer textMeasurer, RectF clientBounds,
			ArrayList<SeriesData> seriesData) {
		return new RadarPlotViewData(textMeasurer, this, clientBounds, seriesData);
	}
}
