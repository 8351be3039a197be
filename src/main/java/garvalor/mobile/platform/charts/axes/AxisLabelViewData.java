package garvalor.mobile.platform.charts.axes;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.NearTextPosition;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.IntervalIterator;
import garvalor.mobile.platform.charts.series.Series;

/**
 * The tick labels of one cartesian axis: one per argument in Series mode, one per tick value in
 * Range mode, each placed beside the axis at the position of its value.
 */
public class AxisLabelViewData {
	private Axis2D axis;
	private List<AxisLabelItemBase> items = new ArrayList<AxisLabelItemBase>();

	public AxisLabelViewData(TextMeasurer textMeasurer, Axis2D axis) {
		this.axis = axis;
		AxisMapping mapping = axis.getAxisMapping();
		NearTextPosition position = nearPosition(axis.getAxisPosition());
		// In Series mode the label index is the point's position 0, 1, 2…, so argument labels fall
		// on whole values of the mapping.
		if (axis.getLabel().getLabelMode() == AxisLabelMode.Series) {
			Series series = axis.getPlot().primarySeries();
			// With no primary series there are no labels.
			if (series != null) {
				for (int i = 0; i < series.getActualPoints().size(); i++)
					items.add(new AxisLabelItem(i, series.getActualPoints().get(i).getArgument(), axis.getLabel(), position));
			}
		} else {
			IntervalIterator iterator = mapping.createIterator();
			// A do-while, so the iterator's first value always gets a label, even if next() is
			// false at once.
			do {
				double v = iterator.current();
				items.add(new AxisLabelItem(v, mapping.getValueText(v), axis.getLabel(), position));
			} while (iterator.next());
		}
	}

	/**
	 * The text sits on the outer side of its base point, away from the series area.
	 */
	private static NearTextPosition nearPosition(AxisPosition position) {
		switch (position) {
		case Left:
			return NearTextPosition.Left;
		case Right:
			return NearTextPosition.Right;
		case Top:
			return NearTextPosition.Top;
		default:
			return NearTextPosition.Bottom;
		}
	}

	public List<AxisLabelItemBase> getLabelItems() {
		return items;
	}

	/** The room the labels need across the axis: widest label on a vertical axis, tallest otherwise. */
	public float getMaxLength() {
		// Returns 0 when there are no labels.
		float max = 0;
		for (AxisLabelItemBase item : items)
			max = Math.max(max, axis.isVertical() ? item.getBounds().width() : item.getBounds().height());
		return max;
	}

	/** Places each label offset pixels away from the series side of the axis bounds. */
	public void layoutCartesian(RectF bounds, float offset) {
		XYPlot plot = axis.getXYPlot();
		RectF visual = plot.getVisualSeriesBounds();
		AxisMapping mapping = axis.getAxisMapping();
		float scroll = mapping.getScrollOffset();
		AxisPosition position = axis.getAxisPosition();
		for (AxisLabelItemBase item : items) {
			float coef = mapping.valueToCoefficient(item.getIndex());
			float x, y;
			// Screen y grows downward, so a value's coefficient is measured up from the bottom.
			// Example: coef 0.25, bottom 400, height 200, no scroll gives y = 350.
			if (axis.isVertical()) {
				y = visual.bottom + scroll - coef * visual.height();
				// The base point sits offset pixels in from the edge of the bounds that faces the
				// series area.
				x = position == AxisPosition.Right ? bounds.left + offset : bounds.right - offset;
			} else {
				x = visual.left + scroll + coef * visual.width();
				y = position == AxisPosition.Top ? bounds.bottom - offset : bounds.top + offset;
			}
			((AxisLabelItem) item).placeAt(x, y);
		}
	}

	public DrawCommand createDrawCommand() {
		ContainerDrawCommand command = new ContainerDrawCommand();
		// Every label is added, whatever the label visibility.
		for (AxisLabelItemBase item : items)
			command.addChildCommand(item.createDrawCommand());
		return command;
	}
}
