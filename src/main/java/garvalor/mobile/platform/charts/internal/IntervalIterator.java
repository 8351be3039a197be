package garvalor.mobile.platform.charts.internal;

/** Walks axis tick values: current() is the value, next() moves on and says whether one is left. */
public abstract class IntervalIterator {
	public abstract boolean next();

	public abstract double current();
}
