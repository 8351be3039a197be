package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.seriesview.SimpleSeriesView;

/** Draw options of the views without axes (pie, funnel, pyramid). */
public class SimplePlotDrawOptions extends DrawOptions {
	public SimplePlotDrawOptions() {
	}

	public SimplePlotDrawOptions(SimpleSeriesView view) {
		super(view);
	}

	@Override
	protected ChartElement createObjectForClone() {
		// Overridden so a clone stays a SimplePlotDrawOptions rather than a plain DrawOptions.
		return new SimplePlotDrawOptions();
	}
}
