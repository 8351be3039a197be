package garvalor.mobile.platform.charts.series;

/** Selects the view of a series; SeriesViewFactory builds the view for each value. */
public enum SeriesViewType {
	Bar, Point, Line, Bubble, Pie, Funnel, Pyramid, RadarPoint, RadarLine
}
