package garvalor.mobile.platform.charts.axes;

/** Tick labels from the value range, or one per argument of the primary series. */
public enum AxisLabelMode {
	/**
	 * AxisX and RadarAxisX default to Series, other labels to Range.
	 */
	Range, Series
}
