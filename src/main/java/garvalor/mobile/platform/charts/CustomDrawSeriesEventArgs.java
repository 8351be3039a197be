package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.series.Series;

/** Custom-draw event payload for a whole series: the series and its draw options. */
public class CustomDrawSeriesEventArgs {
	private Series series;
	private DrawOptions drawOptions;

	public CustomDrawSeriesEventArgs(Series series, DrawOptions drawOptions) {
		this.series = series;
		this.drawOptions = drawOptions;
	}

	public Series getSeries() {
		return series;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}
}
