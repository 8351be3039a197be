package garvalor.mobile.platform.charts.series;

/**
 * Point label options of a series. The pattern may hold {A} (argument), {V} (first value) and
 * {VP} (percent of the series total); null leaves the text to the view's label.
 */
public class SeriesPointLabelOptions implements ISeriesPointLabelOptions {
	private SeriesBase series;
	/**
	 * Labels start visible; SeriesPoint.isShowLabel also checks this flag.
	 */
	private boolean visible = true;
	/**
	 * Null by default, so the view's own label text is used until a pattern is set.
	 */
	private String pattern;

	public SeriesPointLabelOptions(SeriesBase series) {
		this.series = series;
	}

	public SeriesBase getSeries() {
		return series;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
