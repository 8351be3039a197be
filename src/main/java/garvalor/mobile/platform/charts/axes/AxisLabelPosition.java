package garvalor.mobile.platform.charts.axes;

/** Tick labels outside or inside the series area. */
public enum AxisLabelPosition {
	/**
	 * Outside is the side away from the series area.
	 */
	Outside, Inside
}
