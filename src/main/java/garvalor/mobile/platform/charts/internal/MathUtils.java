/*
 * MathUtils holds numeric helpers for snapping to grid multiples, clamping and finding real roots
 * of a quadratic.
 */
package garvalor.mobile.platform.charts.internal;

final public class MathUtils {
	public static double cellingTo(double value, double cell) {
        // For example, value 7 and cell 5 give 10, while floorTo gives 5.
        return cell * Math.ceil(value / cell);
    }
	
	public static double floorTo(double value, double cell) {
        return cell * Math.floor(value / cell);
    }
	
	public static double[] solveQuadratic(double a, double b, double c) {
		if (a == 0) {
			if (b == 0)
				return null;
			// When a is 0 the equation is linear, so one root is returned; with b also 0 there is
			// none.
			return new double[] { -c / b };
		}
		double d = b * b - 4 * a * c;
		// The negated test also returns null when d is NaN. For a > 0, res[0] is the smaller root.
		if (!(d >= 0))
			return null;

		double sqrt_d = Math.sqrt(d);
		double[] res = new double[2];
		res[0] = (-b - sqrt_d) / (2 * a);
		res[1] = (-b + sqrt_d) / (2 * a);

		return res;
	}
	
	public static double clamp(double value, double min, double max)
    {
        if (value > max) 
        	value = max;
        else if (value < min) 
        	value = min;
        return value;
    }
}
