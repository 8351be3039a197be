/*
 * Base view for series on an XY plot. It keeps the X and Y axes it is bound to, the XY render
 * context and a colour-each flag, and maps series points to screen positions through that context.
 * Axis lookups swap X and Y when the plot is rotated, and ranges are computed anew from the series
 * on each call. Stacking and side-by-side placement are off here; subclasses that turn them on
 * change how getMarkerPoint derives its values.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.Axis2D;
import garvalor.mobile.platform.charts.axes.AxisX;
import garvalor.mobile.platform.charts.axes.AxisY;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.internal.XYPlotRenderContext;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public abstract class XYSeriesView extends SeriesView implements
		IXYSeriesView {

	protected XYPlotRenderContext renderContext;
	private boolean colorEach;
	private AxisX axisX;
	private AxisY axisY;

	@Override
	public AxisX getAxisX() {
		return axisX;
	}

	public void setAxisX(AxisX axisX) {
		this.axisX = axisX;
	}

	@Override
	public AxisY getAxisY() {
		return axisY;
	}

	public void setAxisY(AxisY axisY) {
		this.axisY = axisY;
	}

	/**
	 * On a rotated plot the horizontal axis is the series' Y axis; with no XY plot the assigned
	 * axis is returned unchanged.
	 */
	public Axis2D actualAxisX() {
		if (getXYPlot() == null) {
			return axisX;
		} else if (getXYPlot().isRotated()) {
			return axisY;
		} else {
			return axisX;
		}
	}

	public Axis2D actualAxisY() {
		if (getXYPlot() == null) {
			return axisY;
		} else if (getXYPlot().isRotated()) {
			return axisX;
		} else {
			return axisY;
		}
	}

	@Override
	public void setRenderContext(RenderContext renderContext) {
		// Any context passed in must be an XYPlotRenderContext, or the cast throws
		// ClassCastException.
		this.renderContext = (XYPlotRenderContext) renderContext;
	}

	@Override
	public RenderContext getRenderContext() {
		return renderContext;
	}

	@Override
	public boolean actualColorEach() {
		return getColorEach();
	}

	public boolean getColorEach() {
		return colorEach;
	}

	public void setColorEach(boolean colorEach) {
		this.colorEach = colorEach;
	}

	/**
	 * Whether the points of this view are placed side by side.
	 */
	@Override
	public boolean isSideBySide() {
		return false;
	}

	/**
	 * Whether the points of this view are stacked upon each other.
	 */
	@Override
	public boolean isStacked() {
		return false;
	}

	protected XYPlot getXYPlot() {
		return (XYPlot) getPlot();
	}

	@Override
	public DoubleRange getXRange() {
		return new XYSeriesRangeCalcuator(getSeries()).computeXRange();
	}

	@Override
	public DoubleRange getYRange() {
		return new XYSeriesRangeCalcuator(getSeries()).computeYRange();
	}

	/**
	 * Float.MAX_VALUE on the point's X or Y value is treated as unset. With both set, the point is
	 * placed at those values directly, ignoring index, stacking and offset. With one set, it is
	 * paired with the derived value for the other axis. With neither set, the index and the value
	 * at valueIndex are used.
	 */
	protected PointF getMarkerPoint(XYPlotRenderContext renderContext,
			SeriesPoint point, int valueIndex) {
		double xValue = (double) point.index();
		double yValue = point.valueAt(valueIndex);
		if (isStacked()) {
			yValue = renderContext.getStackedValue(point, valueIndex, true);
		}
		if (isSideBySide()) {
			xValue += renderContext.getSideBySideOffset().getCenter();
		}
		if (point.getXValue() != Float.MAX_VALUE
				&& point.getYValue() != Float.MAX_VALUE) {
			return renderContext.getAbsolutedPoint(point.getXValue(), point
					.getYValue());
		} else if (point.getXValue() != Float.MAX_VALUE) {
			return renderContext.getAbsolutedPointForXValue(point.getXValue(),
					yValue);
		} else if (point.getYValue() != Float.MAX_VALUE) {
			return renderContext.getAbsolutedPointForYValue(xValue, point
					.getYValue());
		}
		return renderContext.getPoint(xValue, yValue);
	}

	/**
	 * Views are compatible when they report the same plot type, so two views using this
	 * getPlotType can share a plot.
	 */
	@Override
	public boolean isCompatible(SeriesView seriesView) {
		return this.getPlotType().equals(seriesView.getPlotType());
	}

	@Override
	public Class getPlotType() {
		return XYPlot.class;
	}

	/**
	 * Gives no per-point layout at this level.
	 */
	public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint seriesPoint) {
		return null;
	}

	@Override
	public boolean isOriginDependent() {
		return true;
	}

}
