/*
 * PlotTransform maps a pair of data values to a screen point for the plot type of a series' chart.
 * create returns an XY or radar mapping, or null for any other plot. Each mapping reads the plot's
 * series bounds and axis mappings once, when it is built, so it should be made again after layout
 * or scrolling changes. The private constructor limits subclasses to the nested ones.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.AxisMapping;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;

public abstract class PlotTransform {

	private PlotTransform() {
	}

	public static PlotTransform create(Series series) {
		if (XYPlot.class.isInstance(series.getChart().getPlot()))
			return new XYPlotTransform(series);
		if (RadarPlot.class.isInstance(series.getChart().getPlot()))
			return new RadarPlotTransform(series);
		return null;
	}

	public abstract PointF getPoint(double xValue, double yValue);

	/**
	 * The base versions return null. Only XYPlotTransform overrides one of them
	 * (getAbsolutePoint), and RadarPlotTransform overrides none.
	 */
	public PointF getAbsolutePoint(double xValue, double yValue) {
		return null;
	}

	public PointF getAbsolutePointForXValue(double xValue, double yValue) {
		return null;
	}

	public PointF getAbsolutePointForYValue(double xValue, double yValue) {
		return null;
	}

	private static class XYPlotTransform extends PlotTransform {

		private AxisMapping xScale;
		private AxisMapping yScale;
		private float startX;
		private float startY;
		private float deltaX;
		private float deltaY;

		public XYPlotTransform(Series series) {
			XYPlot xyPlot = (XYPlot) series.getChart().getPlot();
			XYSeriesView view = (XYSeriesView) series.getSeriesView();
			RectF bounds = xyPlot.getVisualSeriesBounds();

			this.xScale = view.actualAxisX().getAxisMapping();
			this.yScale = view.actualAxisY().getAxisMapping();
			// The scroll offset shifts the origin. For example, left 20, width 200, scroll 0 and
			// an x coefficient of 0.25 give x = 70.
			this.startX = bounds.left + xScale.getScrollOffset();
			this.deltaX = bounds.width();
			this.startY = bounds.bottom + yScale.getScrollOffset();
			// screen y grows downwards
			this.deltaY = -bounds.height();
		}

		public PointF getPoint(double xValue, double yValue) {
			float x = startX + xScale.valueToCoefficient(xValue)
					* deltaX;
			float y = startY + yScale.valueToCoefficient(yValue)
					* deltaY;
			return new PointF(x, y);
		}

		@Override
		public PointF getAbsolutePoint(double xValue, double yValue) {
			// Unlike getPoint, the values here are taken as coefficients directly, with no axis
			// mapping applied.
			double x = startX + xValue * deltaX;
			double y = startY + yValue * deltaY;
			return new PointF((float) x, (float) y);
		}

	}

	private static class RadarPlotTransform extends PlotTransform {

		private AxisMapping angleScale;
		private AxisMapping valueScale;
		private float centerX;
		private float centerY;
		private float radius;

		public RadarPlotTransform(Series series) {
			RadarPlot plot = (RadarPlot) series.getChart().getPlot();
			IXYSeriesView view = (IXYSeriesView) series.getSeriesView();
			RectF bounds = plot.getVisualSeriesBounds();
			centerX = bounds.centerX();
			centerY = bounds.centerY();
			// The radius is half the shorter side, so the whole circle fits inside the bounds.
			radius = Math.min(bounds.width(), bounds.height()) * 0.5f;

			angleScale = view.getAxisX().getAxisMapping();
			valueScale = view.getAxisY().getAxisMapping();
		}

		public PointF getPoint(double xValue, double yValue) {
			double angleCoef = angleScale.valueToCoefficient(xValue);
			// A full angle-axis coefficient of 1 is one full turn, and angle 0 points to the right
			// of the center.
			double angle = angleCoef * 2.0 * Math.PI;

			double valueCoef = valueScale.valueToCoefficient(yValue);
			PointF pt = new PointF();
			pt.x = (float) (centerX + Math.cos(angle) * valueCoef * radius);
			// Because screen y grows downward, positive angles turn clockwise. For example, bounds
			// (0,0,200,100) give center (100,50) and radius 50, and coefficients 0.25 and 0.5 give
			// the point (100,75).
			pt.y = (float) (centerY + Math.sin(angle) * valueCoef * radius);
			return pt;
		}

	}
}
