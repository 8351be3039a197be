package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.series.SeriesPoint;

/** Custom-draw event payload for one point: the point and its draw options. */
public class CustomDrawSeriesPointEventArgs {
	private SeriesPoint point;
	private DrawOptions drawOptions;

	public CustomDrawSeriesPointEventArgs(SeriesPoint point, DrawOptions drawOptions) {
		this.point = point;
		this.drawOptions = drawOptions;
	}

	public SeriesPoint getSeriesPoint() {
		return point;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}
}
