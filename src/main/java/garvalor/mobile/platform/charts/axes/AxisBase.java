package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.IXYPlot;

/** Base of the axes: the owning plot, the value mapping and the tick label precision. */
public abstract class AxisBase extends ChartElement implements IAxis {
	/**
	 * This is created in the field initialiser, so the mapping exists before any constructor body
	 * runs.
	 */
	private AxisMapping axisMapping = new AxisMapping(this);

	protected AxisBase() {
	}

	protected AxisBase(ChartPlot plot) {
		super(plot);
	}

	public AxisMapping getAxisMapping() {
		return axisMapping;
	}

	public ChartPlot getPlot() {
		return (ChartPlot) getOwner();
	}

	public abstract AxisLabel getLabel();

	/** Decimals of the tick values. */
	public int getPrecision() {
		return 0;
	}

	/** True for the plot's own X or Y axis (as opposed to a secondary axis). */
	public boolean isPrimaryAxis() {
		// Anything that is not an IXYPlot counts as primary, including a null owner.
		if (!(getPlot() instanceof IXYPlot))
			return true;
		IXYPlot plot = (IXYPlot) getPlot();
		return plot.getAxisX() == this || plot.getAxisY() == this;
	}

	/** True for an axis of values, false for an axis of arguments. */
	public boolean isValueAxis() {
		return false;
	}
}
