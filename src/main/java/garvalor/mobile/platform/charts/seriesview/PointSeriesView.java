/*
 * Point series view that computes each point's screen location and marker size, registers a hit
 * area and delegates drawing to a painter. The constructor calls the overridable createMarker and
 * then createPainter, so a subclass can supply its own marker or painter. These factories run
 * before any subclass field initialisers. Point, whole-series and legend-marker commands all come
 * from that painter.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.SimpleMarker;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.PointSeriesLabel;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

public class PointSeriesView extends XYSeriesView {
	protected MarkerBase marker;

	protected PointSeriesViewPainter painter;

	public PointSeriesView() {
		super();
		marker = createMarker();
		painter = createPainter();
	}
	
	protected MarkerBase createMarker(){
		return new SimpleMarker(this);
	}
	
	protected PointSeriesViewPainter createPainter(){
		return new PointSeriesViewPainter(this);
	}
	

	public MarkerBase getMarker() {
		return marker;
	}

	public DrawOptions createSeriesDrawOptions() {
		return new PointDrawOptions(this);
	}

	@Override
	public SeriesLabelBase createSeriesLabel() {
		return new PointSeriesLabel(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PointSeriesView();
	}

	@Override
	public SeriesPointLayout calculateSeriesPointLayout(
			SeriesPoint seriesPoint) {
		PointF point = getMarkerPoint(renderContext, seriesPoint, 0);
		PointSeriesPointLayout pointLayout;
		Dimension markerSize = new Dimension();
		// The point's draw options must be PointDrawOptions holding a SimpleMarker, or these casts
		// throw; the marker is square.
		SimpleMarker marker = (SimpleMarker)((PointDrawOptions) seriesPoint.getPointData().getDrawOptions()).getMarker();
		markerSize.width = marker.getSize();
		markerSize.height = markerSize.width;
		if (renderContext.isRegionEnabled()) {
			// hit area is at least 30 px on a side, centred on the marker
			float actualWidth = 2 * Math.max(markerSize.width / 2, 15);
			float actualHeight = actualWidth;
			float actualHalfWdith = actualWidth / 2;
			float actualHalfHeight = actualHeight / 2;
			// A marker of size 20 gets a 30 by 30 hit area and a marker of size 40 gets 40 by 40,
			// both centred on the point.
			RectF hitArea = new RectF(point.x - actualHalfWdith, point.y
					- actualHalfHeight, point.x - actualHalfWdith + actualWidth,
					point.y - actualHalfHeight + actualHeight);
			renderContext.addRegionWithRect(hitArea, seriesPoint);
		}

		pointLayout = new PointSeriesPointLayout(seriesPoint, point, markerSize);
		return pointLayout;
	}

	@Override
	public DrawCommand createSereisPointDrawCommand(SeriesPointLayout pointLayout,
			DrawOptions options) {
		return painter.createSereisPointDrawCommand(pointLayout, options);		
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeLayout) {
		return painter.createWholeSeriesDrawCommand(wholeLayout);
	}

	@Override
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds,
			DrawOptions options, DrawOptions optionsInt) {
		// Only the internal options are passed on; the painter draws the point marker from them.
		return painter.CreateLegendMarkerPointDrawCommand(bounds,
				(PointDrawOptions) optionsInt);
	}

	@Override
	protected RectF modifyLegendMarkerBounds(RectF rt) {
		// Returns the largest square centred in the given bounds: 40 by 20 becomes a 20 by 20
		// square around the same centre.
		float min = Math.min(rt.width(), rt.height());
		min = min / 2;
		float cx = rt.centerX();
		float cy = rt.centerY();
		rt = new RectF(cx - min, cy - min, cx - min + min * 2, cy - min + min
				* 2);
		return rt;
	}

}
