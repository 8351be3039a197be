package garvalor.mobile.platform.charts.series;

/** Visibility and text pattern of the point labels of a series. */
public interface ISeriesPointLabelOptions {
	boolean isVisible();

	void setVisible(boolean visible);

	String getPattern();

	void setPattern(String pattern);
}
