/*
 * Maps axis values to a 0–1 coefficient along the axis, and supplies the steps and label text for
 * that range. computeRange stores the data range, and setInterval stores a fixed step; both then
 * call recalculate. recalculate chooses an automatic or fixed interval and applies margin padding.
 * It then caches visibleMin, visibleMax, start and the reciprocal of length. valueToCoefficient
 * and createIterator read only this cached state, so they show the new data only after recalculate
 * runs.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.IXYPlot;
import garvalor.mobile.platform.charts.internal.DoubleIterator;
import garvalor.mobile.platform.charts.internal.IntervalIterator;
import garvalor.mobile.platform.charts.internal.MathUtils;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class AxisMapping {
	private AxisBase axis;
	private Double _interval;
	private int scrollOffset;

	/**
	 * Reciprocal of length, cached by recalculate so that valueToCoefficient multiplies instead of
	 * dividing.
	 */
	private double onePerlength;

	/**
	 * The default of -2 pads the primary axis by the plot's smallest X distance. Other negative
	 * values snap unset ends outward to interval multiples, positive values widen both ends by
	 * that amount, and zero turns padding off.
	 */
	private double margin;

	private double length;

	private double visibleInterval;

	private double[] defaultIntervalDivs;

	private int desiredIntervalCount;

	private Double minimum;
	private Double maximum;

	private double visibleMin;
	private double visibleMax;

	private int precision;

	private boolean inverted;

	private double currentMin;
	private double currentMax;

	private double start;

	private double end;

	public AxisMapping(AxisBase axis) {
		this.axis = axis;
		onePerlength = 1;
		margin = -2;
		length = 1;
		visibleInterval = 1;
		desiredIntervalCount = 4;
		minimum = null;
		maximum = null;
		precision = 2;
		defaultIntervalDivs = new double[] { 1, 2, 2.5, 5, 10 };
	}

	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public Double getInterval() {
		return _interval;
	}

	public void setInterval(double interval) {
		_interval = interval;
		recalculate();
	}

	public IntervalIterator createIterator() {
		return new DoubleIterator(visibleMin, visibleMax, visibleInterval);
	}

	public void computeRange(double min, double max) {
		currentMin = min;
		currentMax = max;
		recalculate();
	}

	public void recalculate() {
		IXYPlot plot = (IXYPlot) this.axis.getPlot();
		double minimum = currentMin;
		double maximum = currentMax;
		double interval = calcInterval(minimum, maximum);
		// The automatic interval is always computed first; an interval given to setInterval then
		// replaces it.
		if (_interval != null)
			interval = _interval;
		if (margin != 0
				&& (this.minimum == null
						|| this.maximum == null)) {
			if (margin < 0) {
				if (margin == -2 && axis.isPrimaryAxis()) {
					double minxDistance = plot.getMinXDistance();
					if (minxDistance != Double.MAX_VALUE) {
						if (this.minimum == null)
							minimum -= minxDistance;
						if (this.maximum == null)
							maximum += minxDistance;
					}
				} else {
					if (this.minimum == null)
						minimum = MathUtils.floorTo(minimum, interval);
					if (this.maximum == null)
						maximum = MathUtils.cellingTo(maximum, interval);
				}
			} else {
				minimum -= margin;
				maximum += margin;
			}
		}

		if (axis.isValueAxis()) {
			if (margin != 0) {
				minimum += margin;
				maximum = DoubleIterator.calculateMaxValue(minimum, maximum,
						interval);
			}
		}

		visibleMin = minimum;
		visibleMax = maximum;
		visibleInterval = interval;

		// When inverted, start is the maximum and length is negative, so the maximum maps to 0 and
		// the minimum to 1.
		if (inverted) {
			start = visibleMax;
			length = visibleMin - visibleMax;
		} else {
			start = visibleMin;
			length = visibleMax - visibleMin;
		}
		onePerlength = 1.0 / length;
	}

	/**
	 * With a visible range of 0..100, start is 0 and onePerlength is 0.01, so a value of 25 gives
	 * 0.25.
	 */
	public float valueToCoefficient(double value) {
		return (float)(onePerlength * (value - start));
	}

	private double calcInterval(double min, double max) {
		double calcInterval = calcInterval((max - min) / 5);
		// An axis shown with no decimals never steps by less than 1.
		if (axis.getPrecision() <= 0 && calcInterval < 1)
			calcInterval = 1;
		return calcInterval;
	}

	/**
	 * Returns 2, 5 or 10 times a power of ten near len. For len 20, the first loop ends with log
	 * 1, p is 2 and the result is 20. For len 0.04, log drops to -2, p is 4 and the result is
	 * 0.05.
	 */
	private double calcInterval(double len) {
		if (len == 0)
			return 1;
		double log = -1;
		double tmplen = len;
		while (true) {
			if (tmplen > 1) {
				if (log > 1000)
					throw new RuntimeException(
							"Auto interval error due to invalid point values or axis minimum/maximum.");
				log += 1;
				tmplen /= 10;
			} else
				break;
		}
		if (len < 1)
			log = 0;

		tmplen = len;
		double p;
		while (true) {
			if (tmplen < 1) {
				if (log < -1000)
					throw new RuntimeException(
							"Auto interval error due to invalid point values or axis minimum/maximum.");
				log -= 1;
				tmplen *= 10;
			} else {
				p = len / Math.pow(10, log);
				double x = p < 3 ? 2 : p < 7 ? 5 : 10;
				return x * Math.pow(10, log);
			}
		}
	}

	private double roundInterval(double tempInterval) {
		double zero = Math.pow(10, Math.floor(Math.log10(tempInterval)));
		double v = tempInterval / zero;
		for (double d : defaultIntervalDivs) {
			if (v <= d) {
				return d * zero;
			}
		}
		return tempInterval;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public double visibleInterval() {
		return visibleInterval;
	}

	public String getValueText(double value) {
		// In Series mode the value is cast to an index into the primary series' actual points, and
		// that point's argument is the label.
		if (axis.getLabel().getLabelMode() == AxisLabelMode.Series) {
			SeriesPoint point = axis.getPlot().primarySeries()
					.getActualPoints().get((int) value);
			if (point != null) {
				return point.getArgument();
			}
		}
		// Otherwise the value is formatted with the axis precision as the number of decimals;
		// precision 2 turns 3.14159 into "3.14".
		return String.format("%." + axis.getPrecision() + "f",value);
	}
}
