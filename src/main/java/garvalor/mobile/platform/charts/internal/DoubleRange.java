/*
 * DoubleRange is a mutable min/max pair that defaults to 0,0.
 */
package garvalor.mobile.platform.charts.internal;

public final class DoubleRange {
	public double min;
	public double max;

	public DoubleRange() {
		super();
	}

	public DoubleRange(double min, double max) {
		super();
		this.min = min;
		this.max = max;
	}
	
	public double getCenter() {
        return (min + max) * 0.5;
    }

	/**
	 * This returns a new range covering both, and this range is left as it was.
	 */
	public DoubleRange union(double min, double max) {
		double newMin = (min < this.min) ? min : this.min;
		double newMax = (max > this.max) ? max : this.max;
		return new DoubleRange(newMin, newMax);
	}

}
