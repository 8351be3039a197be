/*
 * Point series view that joins points with a line of default thickness 2 and uses a point marker.
 * Whole-series drawing and legend drawing are delegated to a LineSeriesViewPainter.
 * calculateWholeSeriesLayout turns the series' actual points into marker locations in their stored
 * order, and createWholeSeriesDrawCommand hands that layout to the painter.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class LineSeriesView extends PointSeriesView {

	private LineStyle lineStyle = new LineStyle();

	public LineSeriesView() {
		this.lineStyle.setThickness(2);
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		// Each call builds options holding a clone of lineStyle, so a later change to lineStyle
		// affects only options made after it.
		return new LineDrawOptions(this);
	}


	@Override
	protected MarkerBase createMarker() {
		return new PointMarker(this);
	}

	@Override
	protected PointSeriesViewPainter createPainter() {
		return new LineSeriesViewPainter(this);
	}

	public PointMarker getLinePointMarker() {
		// The cast holds as long as createMarker returns a PointMarker.
		return (PointMarker) getMarker();
	}
	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		// One location per actual point, in list order, each taken at marker index 0.
		ArrayList<PointF> pointLoc = new ArrayList<PointF>();
		for (SeriesPoint point : seriesLayout.getSeriesData().getSeries().getActualPoints()) {
			pointLoc.add(getMarkerPoint(this.renderContext, (SeriesPoint) point, 0));
		}
		return new LineWholeSeriesLayout(seriesLayout, pointLoc);
	}

	@Override
	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeriesLayout) {
		return painter.createWholeSeriesDrawCommand(wholeSeriesLayout);
	}

	@Override
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions defaultDrawOption, DrawOptions drawOptions) {
		return painter.createLegendMarkerDrawCommand(bounds, defaultDrawOption, drawOptions);
	}

}
