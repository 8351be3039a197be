package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/** Labels of point, line and radar views: the first value. */
public class PointSeriesLabel extends SeriesLabelBase {
	public PointSeriesLabel(SeriesView view) {
		super(view);
	}

	@Override
	protected ChartElement createObjectForClone() {
		// The copy is bound to the same view, of any view type.
		return new PointSeriesLabel(view);
	}
}
