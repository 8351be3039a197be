package garvalor.mobile.platform.charts.axes;

/** An axis: it maps values to fractions of the plot through its AxisMapping. */
public interface IAxis {
	/**
	 * Implemented by AxisBase, which creates the mapping at construction.
	 */
	AxisMapping getAxisMapping();
}
