package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.seriesview.FunnelSeriesView;

/** Labels of funnel views: the first value, in black on the slice. */
public class FunnelSeriesLabel extends SeriesLabelBase {
	public FunnelSeriesLabel(FunnelSeriesView view) {
		super(view);
		// This replaces the empty default text colour, so the label is not drawn in the slice's
		// own point colour.
		setTextColor(DrawColor.BLACK);
	}

	@Override
	protected ChartElement createObjectForClone() {
		// The cast requires the view to be a FunnelSeriesView, as the constructor does.
		return new FunnelSeriesLabel((FunnelSeriesView) view);
	}
}
