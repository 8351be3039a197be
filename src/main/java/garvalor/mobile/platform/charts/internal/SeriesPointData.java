package garvalor.mobile.platform.charts.internal;

import garvalor.mobile.platform.charts.CustomDrawSeriesPointEventArgs;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * Data of one point for one draw: a clone of the series draw options, given the palette colour
 * of the point when the view colours each point.
 */
public class SeriesPointData {
	private SeriesPoint point;
	private DrawOptions drawOptions;

	public SeriesPointData(SeriesData seriesData, SeriesPoint point) {
		this.point = point;
		// A clone, so palette colours and the point event never change the series options or other
		// points.
		drawOptions = (DrawOptions) seriesData.getDrawOptions().clone();
		SeriesView view = seriesData.getSeries().getSeriesView();
		if (view.actualColorEach()) {
			// Colours are chosen by point index, so they follow the point's position in the
			// series.
			drawOptions.setColor(view.getPointColor(point.index()));
			drawOptions.setColor2(view.getPointColor2(point.index()));
		}
		// The event runs after the palette colours are set, so a handler can override them.
		if (seriesData.getSeries().getChart() != null)
			seriesData.getSeries().getChart()
					.onCustomDrawSeriesPoint(new CustomDrawSeriesPointEventArgs(point, drawOptions));
	}

	public SeriesPoint getSeriesPoint() {
		return point;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}
}
