package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.series.SeriesPoint;

/** Callbacks from the chart model to the view hosting it. */
public interface IHostView {
	void didSeriesPointHited(SeriesPoint point);

	void didInvalidate();

	void customDrawSeries(CustomDrawSeriesEventArgs e);

	void customDrawSeriesPoint(CustomDrawSeriesPointEventArgs e);
}
