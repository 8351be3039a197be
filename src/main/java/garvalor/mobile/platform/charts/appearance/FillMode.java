package garvalor.mobile.platform.charts.appearance;

/** Kind of area fill. */
public enum FillMode {
	/**
	 * The appearances in this package set only Solid (legend and plot fills) and Gradient (pie and
	 * funnel fills).
	 */
	None, Solid, Gradient, Hatch
}
