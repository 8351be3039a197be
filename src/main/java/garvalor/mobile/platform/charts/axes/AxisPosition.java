package garvalor.mobile.platform.charts.axes;

/** Side of the series area an axis lies on. */
public enum AxisPosition {
	/**
	 * This selects the label side and the title dock side.
	 */
	Left, Top, Right, Bottom
}
