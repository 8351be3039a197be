package garvalor.mobile.platform.charts.series;

import java.math.BigDecimal;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.internal.SeriesPointData;

/**
 * One data point: an argument (its category text), its values, and an optional id. Its index in
 * the series is its X value. getXValue/getYValue are Float.MAX_VALUE unless a fixed position
 * (a 0..1 fraction of the plot) was set.
 */
public class SeriesPoint extends ChartElement {
	private String argument;
	private Object[] values;
	private String id;
	private int index;
	private float xValue = Float.MAX_VALUE;
	private float yValue = Float.MAX_VALUE;
	private boolean showLabel = true;

	public SeriesPoint(String argument, Object[] values) {
		this.argument = argument;
		// Null values become an empty array, so valueAt and getPrecision need no null check.
		this.values = values != null ? values : new Object[0];
	}

	@Override
	protected ChartElement createObjectForClone() {
		// The clone gets a shallow copy of the values array. assign does not copy the index;
		// adding the clone to a collection sets it.
		return new SeriesPoint(argument, values.clone());
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof SeriesPoint) {
			SeriesPoint p = (SeriesPoint) source;
			id = p.id;
			xValue = p.xValue;
			yValue = p.yValue;
			showLabel = p.showLabel;
		}
	}

	public String getArgument() {
		return argument;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object[] getValues() {
		return values;
	}

	/** Value i as a number: numbers as they are, strings parsed; missing or unparsable gives 0. */
	public double valueAt(int i) {
		// An index out of range, a null or an unparsable string all give 0, so a gap reads as
		// zero.
		if (i < 0 || i >= values.length || values[i] == null)
			return 0;
		if (values[i] instanceof Number)
			return ((Number) values[i]).doubleValue();
		try {
			// Strings are trimmed first: " 4.5 " gives 4.5.
			return Double.parseDouble(values[i].toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public double firstValue() {
		return valueAt(0);
	}

	public float getXValue() {
		return xValue;
	}

	public void setXValue(float xValue) {
		this.xValue = xValue;
	}

	public float getYValue() {
		return yValue;
	}

	public void setYValue(float yValue) {
		this.yValue = yValue;
	}

	public int index() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	/** Shown when the point allows it and the series label is visible. */
	public boolean isShowLabel() {
		if (!showLabel)
			return false;
		// The owner is cast to SeriesBase. With no owner or no label options, the point's own flag
		// decides.
		SeriesBase series = (SeriesBase) getOwner();
		return series == null || series.getPointLabelOptions() == null || series.getPointLabelOptions().isVisible();
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	/** Number of decimals of the first value: 12.5 gives 1, "3.25" gives 2, 7 gives 0. */
	public int getPrecision() {
		if (values.length == 0 || values[0] == null)
			return 0;
		Object v = values[0];
		if (v instanceof String) {
			String s = ((String) v).trim();
			int dot = s.indexOf('.');
			// Strings count the characters after the first dot as written: "2.50" gives 2 and
			// "1e3" gives 0.
			return dot < 0 ? 0 : s.length() - dot - 1;
		}
		// Numbers drop trailing zeros first, so 2.50 gives 1. 1200.0 gives scale -2, which is
		// clamped to 0.
		int scale = BigDecimal.valueOf(valueAt(0)).stripTrailingZeros().scale();
		return Math.max(0, scale);
	}

	/** The drawing data of this point in the current draw of its series. */
	public SeriesPointData getPointData() {
		// The point must already be in a series, because adding it sets the SeriesBase owner cast
		// here.
		return ((SeriesBase) getOwner()).createSeriesData().getPointData(this);
	}
}
