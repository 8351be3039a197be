package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.PieSeriesView;

/** Labels of pie views: the percent of the point in the series total. */
public class PieSeriesLabel extends SeriesLabelBase {
	public PieSeriesLabel(PieSeriesView view) {
		super(view);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PieSeriesLabel((PieSeriesView) view);
	}

	@Override
	protected String getDefaultText(SeriesPoint point) {
		// Without a pattern, a pie label shows the share rather than the value: 5 out of a
		// magnitude total of 20 gives "25%".
		return percentText(point);
	}
}
