/*
 * Builds and lays out the labels of a radar axis. The constructor creates the label items once,
 * from the primary series or from the mapping's tick iterator. Layout is then done in one of two
 * ways. measureCartesian and layoutCartesian measure and place the labels along a straight edge.
 * Subclasses supply the polar measure and layout and the drawing.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.NearTextPosition;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.IntervalIterator;
import garvalor.mobile.platform.charts.series.Series;

/**
 * Layout of a radar axis: its labels (one per argument, or one per tick value), measured around
 * the circle (polar) or along a radius (cartesian).
 */
public abstract class RadarAxisViewData {
	private Axis2D axis;
	protected List<AxisLabelItemBase> items = new ArrayList<AxisLabelItemBase>();
	/**
	 * Pixel gaps between the axis line, the tick end and the labels; both are added into the
	 * dimension and the layout offsets.
	 */
	protected int spacing = 4;
	protected int tickSize = 4;
	protected RectF bounds = new RectF();
	/**
	 * Set only by measureCartesian; it reads 0 until that has run.
	 */
	private int dimention;

	public RadarAxisViewData(TextMeasurer textMeasurer, Axis2D axis) {
		this.axis = axis;
		AxisMapping mapping = axis.getAxisMapping();
		AxisLabel label = axis.getLabel();
		// In Series mode each actual point of the primary series gets a label, indexed 0, 1, 2 and
		// so on by position. A plot with no primary series gets no labels.
		if (label.getLabelMode() == AxisLabelMode.Series) {
			Series series = axis.getPlot().primarySeries();
			if (series != null)
				for (int i = 0; i < series.getActualPoints().size(); i++)
					items.add(new AxisLabelItem(i, series.getActualPoints().get(i).getArgument(), label, NearTextPosition.Right));
		} else {
			IntervalIterator iterator = mapping.createIterator();
			// The do-while adds the iterator's first value even if next() returns false at once,
			// so Range mode always yields at least one label.
			do {
				double v = iterator.current();
				items.add(new AxisLabelItem(v, mapping.getValueText(v), label, NearTextPosition.Left));
			} while (iterator.next());
		}
	}

	public Axis2D getAxis() {
		return axis;
	}

	public RectF getBounds() {
		return bounds;
	}

	public int getDimention() {
		return dimention;
	}

	public abstract float measurePolar(float width, float height);

	public abstract void layoutPolar(float left, float top, float right, float bottom);

	protected abstract DrawCommand createAxisDrawCommand();

	public DrawCommand createDrawCommand() {
		return createAxisDrawCommand();
	}

	/** The room the axis takes across itself: ticks, spacing and the widest (or tallest) label. */
	public void measureCartesian(int width, int height) {
		float max = 0;
		// Hidden labels reserve only the tick and spacing. Example: tickSize 4, spacing 4 and a
		// widest label of 21.3 give ceil(29.3) = 30.
		if (axis.getLabel().isVisible())
			for (AxisLabelItemBase item : items)
				max = Math.max(max, axis.isVertical() ? item.getBounds().width() : item.getBounds().height());
		dimention = (int) Math.ceil(tickSize + spacing + max);
	}

	/** Places the labels along the axis: bottom to top when vertical, left to right otherwise. */
	public void layoutCartesian(float left, float top, float right, float bottom) {
		// A new rectangle replaces the old one, so callers holding the previous getBounds() result
		// keep stale bounds.
		bounds = new RectF(left, top, right, bottom);
		AxisMapping mapping = axis.getAxisMapping();
		for (AxisLabelItemBase item : items) {
			float coef = mapping.valueToCoefficient(item.getIndex());
			// Vertical: labels end at right - tickSize - spacing and are centred on the value;
			// coefficient 0 sits at the bottom and 1 at the top (top 0, bottom 200, coefficient
			// 0.25 gives y 150). Horizontal: labels are centred on x with their top edge below the
			// ticks. Items are placed whether or not labels are visible.
			if (axis.isVertical())
				item.layout(right - tickSize - spacing, bottom - coef * (bottom - top), Alignment.Far, Alignment.Center);
			else
				item.layout(left + coef * (right - left), top + tickSize + spacing, Alignment.Center, Alignment.Near);
		}
	}
}
