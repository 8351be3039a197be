package garvalor.mobile.platform.charts.seriesview;

/** Layout of what a view draws for the series as a whole (such as a line through the points). */
public class WholeSeiesLayout {
	/**
	 * This links back to the series layout it was built from.
	 */
	public SeriesLayout seriesLayout;

	public WholeSeiesLayout(SeriesLayout seriesLayout) {
		this.seriesLayout = seriesLayout;
	}
}
