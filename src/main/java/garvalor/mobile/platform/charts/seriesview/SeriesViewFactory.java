package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.series.SeriesViewType;

/**
 * Builds the view of a series from its view type. The tree has no bar view, so Bar (the type of
 * a series built without one) falls back to the point view.
 */
public class SeriesViewFactory {
	private static final SeriesViewFactory INSTANCE = new SeriesViewFactory();

	public static SeriesViewFactory getInstance() {
		return INSTANCE;
	}

	public SeriesView createSeriesView(SeriesViewType type) {
		// A null type throws before any case is matched.
		switch (type) {
		case Line:
			return new LineSeriesView();
		case Bubble:
			return new BubbleSeriesView();
		case Pie:
			return new PieSeriesView();
		case Funnel:
			return new FunnelSeriesView();
		case Pyramid:
			return new PyramidSeriesView();
		case RadarPoint:
			return new RadarPointSeriesView();
		case RadarLine:
			return new RadarLineSeriesView();
		case Point:
		case Bar:
		default:
			// Point, Bar and any type not listed here get the point view.
			return new PointSeriesView();
		}
	}
}
