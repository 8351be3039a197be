/*
 * Adds nothing to the base label. For cloning, it builds a new label on the same view and casts
 * the stored view back to a bubble view.
 */
package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.seriesview.BubbleSeriesView;

/** Labels of bubble views: the first value. */
public class BubbleSeriesLabel extends SeriesLabelBase {
	public BubbleSeriesLabel(BubbleSeriesView view) {
		super(view);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new BubbleSeriesLabel((BubbleSeriesView) view);
	}
}
