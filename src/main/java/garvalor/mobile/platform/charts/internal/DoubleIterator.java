/*
 * DoubleIterator steps through multiples of an interval, starting at the first multiple at or
 * above start. next() advances one step and reports whether the new value is still at or below
 * end. The interval must be positive, or the loop in calculateMaxValue never ends.
 */
package garvalor.mobile.platform.charts.internal;

public class DoubleIterator extends IntervalIterator {
    private double current;
    private double interval;
    private double end;
    
    public DoubleIterator(double start, double end, double interval)
    {
        this.current = MathUtils.cellingTo(start, interval);
        this.interval = interval;
        this.end = end;
    }
    
	public static double calculateMaxValue(double start, double end, double interval)
	{
		double current = MathUtils.cellingTo(start, interval);
		do
		{
			current += interval;
		} while (current <= end);
		// For start 0, end 9 and interval 2, stepping stops at 10, which is 1 past end and not
		// under 0.5, so the result is 10. With end 9.8, the overshoot of 0.2 is under 0.5, so the
		// result is 12.
		if (current - end < interval/4)
			return current + interval;
		return current;
	}
	
    public boolean next()
    {
        current += interval;
        return current <= end;
    }
    
    public double current()
    {
        return current;
    }
}
