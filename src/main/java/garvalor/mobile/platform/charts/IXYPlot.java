package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.axes.Axis2D;

/** A plot with an argument axis and a value axis (XY and radar). */
public interface IXYPlot {
	double getMinXDistance();

	void computeAxisRange();

	Axis2D getAxisX();

	Axis2D getAxisY();
}
