package garvalor.mobile.platform.charts;

/** Side of the chart a title or the legend docks to. */
public enum DockStyle {
	Left, Right, Top, Bottom
}
