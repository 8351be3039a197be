package garvalor.mobile.platform.charts.seriesview;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.SeriesData;

/** Layout of one series for one draw: its point layouts and its whole-series layout. */
public abstract class SeriesLayout extends ArrayList<SeriesPointLayout> {
	private static final long serialVersionUID = 1L;
	protected SeriesData seriesData;

	public SeriesLayout(SeriesData seriesData) {
		this.seriesData = seriesData;
	}

	public SeriesData getSeriesData() {
		return seriesData;
	}

	/**
	 * The view is read from the series on each call, so a replaced view takes effect at once.
	 */
	public SeriesView baseSeriesView() {
		return seriesData.getSeries().getSeriesView();
	}

	public abstract WholeSeiesLayout wholeSeriesLayout();

	public abstract DrawCommand createDrawCommand();
}
