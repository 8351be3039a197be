package garvalor.mobile.platform.charts.seriesview;

/** Funnel mode: the value sets a slice's height, or the sorted values set the edge widths. */
public enum FunnelStyle {
	YIsHeight, YIsWidth
}
