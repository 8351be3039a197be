package garvalor.mobile.platform.charts.series;

import garvalor.mobile.platform.charts.ChartCollection;
import garvalor.mobile.platform.charts.ChartControl;

/** The series of a chart; adding a series makes the chart its owner. */
public class SeriesCollection extends ChartCollection<Series> {
	private static final long serialVersionUID = 1L;
	private ChartControl owner;

	public SeriesCollection(ChartControl owner) {
		this.owner = owner;
	}

	@Override
	public boolean add(Series series) {
		// The owner is set before the series is stored.
		series.setOwner(owner);
		return super.add(series);
	}
}
