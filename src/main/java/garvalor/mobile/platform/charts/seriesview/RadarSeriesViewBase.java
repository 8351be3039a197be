package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.axes.RadarAxisX;
import garvalor.mobile.platform.charts.axes.RadarAxisY;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RadarPlotRenderContext;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * Base of the radar views: a point is placed at the angle of its index and the radius of its
 * value, on the axes of the radar plot.
 */
public abstract class RadarSeriesViewBase extends SeriesView implements IXYSeriesView {
	protected RadarPlotRenderContext renderContext;

	@Override
	public void setRenderContext(RenderContext renderContext) {
		// The context must be a RadarPlotRenderContext, or the cast fails.
		this.renderContext = (RadarPlotRenderContext) renderContext;
	}

	@Override
	public RenderContext getRenderContext() {
		return renderContext;
	}

	protected RadarPlot getRadarPlot() {
		return (RadarPlot) getPlot();
	}

	public RadarAxisX getAxisX() {
		return getRadarPlot().getAxisX();
	}

	public RadarAxisY getAxisY() {
		return getRadarPlot().getAxisY();
	}

	@Override
	public Class getPlotType() {
		return RadarPlot.class;
	}

	@Override
	public DoubleRange getXRange() {
		// A new calculator is made on each call, so the range follows the current points. It is
		// null for an empty series.
		return new XYSeriesRangeCalcuator(getSeries()).computeXRange();
	}

	@Override
	public DoubleRange getYRange() {
		return new XYSeriesRangeCalcuator(getSeries()).computeYRange();
	}

	protected PointF getPointLocation(SeriesPoint point) {
		// The render context must be set before any layout is calculated.
		return renderContext.getPoint(point.index(), point.valueAt(0));
	}

	/** A marker-sized square at the point, with a hit region of at least 30 px. */
	public SeriesPointLayout calculateSeriesPointLayout(SeriesPoint point) {
		PointF p = getPointLocation(point);
		// The point's draw options must be PointDrawOptions.
		float size = ((PointDrawOptions) point.getPointData().getDrawOptions()).getMarker().getSize();
		if (renderContext.isRegionEnabled()) {
			// Each side of the hit square is at least 15 px from the point. A marker of size 10
			// gives a 30x30 region, and size 40 gives 40x40.
			float half = Math.max(size / 2, 15);
			renderContext.addRegionWithRect(new RectF(p.x - half, p.y - half, p.x + half, p.y + half), point);
		}
		return new PointSeriesPointLayout(point, p, new Dimension(size, size));
	}

	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		// The base draws points only, and RadarLineSeriesView supplies the closed outline.
		return null;
	}
}
