package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.marker.MarkerBase;
import garvalor.mobile.platform.charts.marker.PointMarker;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/** Radar view joining its points into a closed polygon, with a marker at each point. */
public class RadarLineSeriesView extends RadarPointSeriesView {
	private LineStyle lineStyle = new LineStyle();

	public RadarLineSeriesView() {
		// Radar lines default to a thickness of 2.
		lineStyle.setThickness(2);
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	protected MarkerBase createMarker() {
		// This is called from the base constructor before lineStyle is initialised, so it must not
		// use fields of this class.
		return new PointMarker(this);
	}

	@Override
	protected PointSeriesViewPainter createPainter() {
		// This is also called from the base constructor, before this class's fields are set.
		return new LineSeriesViewPainter(this);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarLineSeriesView();
	}

	@Override
	public DrawOptions createSeriesDrawOptions() {
		return new LineDrawOptions(this);
	}

	/** The point locations in order, with the first repeated at the end to close the shape. */
	@Override
	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (SeriesPoint point : seriesLayout.getSeriesData().getSeries().getActualPoints())
			points.add(getPointLocation(point));
		// Three or more points close into a polygon, so A, B, C becomes A, B, C, A. Two or fewer
		// points stay an open line.
		if (points.size() > 2)
			points.add(new PointF(points.get(0).x, points.get(0).y));
		return new LineWholeSeriesLayout(seriesLayout, points);
	}
}
