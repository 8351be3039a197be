package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.axes.Axis2D;

/** A view placed by an argument axis and a value axis (XY and radar views). */
public interface IXYSeriesView {
	Axis2D getAxisX();

	Axis2D getAxisY();

	/**
	 * Radar views inherit false for this and for isStacked from SeriesView.
	 */
	boolean isSideBySide();

	boolean isStacked();
}
