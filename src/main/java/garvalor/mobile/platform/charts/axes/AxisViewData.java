/*
 * Measures, lays out and builds draw commands for one cartesian axis: its grid lines, tick marks,
 * axis line and labels. calculateLength gives the thickness the axis needs across its direction.
 * layoutCartesian then stores the axis bounds and positions the labels. createDrawCommand reads
 * those bounds for ticks, clipping and the axis line, so it must run after layoutCartesian. Values
 * become pixel offsets through the axis's AxisMapping coefficient, scaled by the plot's visual
 * series bounds and shifted by the mapping's scroll offset.
 */
package garvalor.mobile.platform.charts.axes;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.GridLinesAppearance;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.IntervalIterator;

public class AxisViewData {
	private TextMeasurer textMeasurer;
	private Axis2D axis;
	private XYPlot plot;
	private int dimention;
	private int spacing;
	private int padding;
	private AxisLabelViewData labelViewData;

	private RectF bounds;
	/**
	 * Label share of the dimension computed by the most recent calculateLength call.
	 */
	private float labelsDimention;

	private int tickSize;

	public AxisViewData(TextMeasurer textMeasurer, Axis2D axis) {
		super();
		this.textMeasurer = textMeasurer;
		this.axis = axis;
		this.plot = axis.getXYPlot();
		tickSize = 4;
		calculateLabelViewData();
	}

	public int getDimention() {
		return dimention;
	}

	public Axis2D getAxis() {
		return axis;
	}

	public RectF getBounds() {
		return bounds;
	}

	/**
	 * Tick and label space count only when labels are visible. For example, tickSize 4 with a
	 * longest label of 30 gives 34 + 2 × spacing + padding.
	 */
	public float calculateLength() {
		float labelLen = 0;
		int tickLen = 0;
		if (axis.label.isVisible()) {
			labelLen = Math.max(0, labelViewData.getMaxLength());
			tickLen += tickSize;
		}
		dimention = (int) (tickLen + spacing + labelLen) + padding + spacing;
		labelsDimention = labelLen;
		return dimention;
	}

	public void layoutCartesian(float left, float top, float right,
			float bottom) {
		bounds = new RectF(left, top, right, bottom);
		float offset = 0;
		// The position is always Outside, so the label offset is tickSize + spacing, minus
		// padding.
		AxisLabelPosition position = AxisLabelPosition.Outside;
		switch (position) {
		case Outside:
			offset = tickSize + spacing;
			break;
		case Inside:
			offset = -spacing;
			break;
		default:
			offset = 0;
			break;
		}
		offset += -padding;
		labelViewData.layoutCartesian(bounds, offset);

	}

	public DrawCommand createDrawCommand() {
		ContainerDrawCommand drawCommand = new ContainerDrawCommand();
		drawCommand.addChildCommand(createGridLinesDrawCommand());
		drawCommand.addChildCommand(createStriplinesDrawCommand());
		drawCommand.addChildCommand(createAxisTiketDrawCommand());
		drawCommand.addChildCommand(createAxisLinesDrawCommand());
		return drawCommand;
	}

	/**
	 * Returns null when grid lines are hidden. Vertical axes run from the bottom edge upward, so
	 * len is negative. x and y hold the two ends of each line across the series area.
	 */
	private DrawCommand createGridLinesDrawCommand() {
		GridLines gridLines = ((Axis2D) axis).gridLines;
		if (!gridLines.isVisible())
			return null;

		AxisMapping mapping = axis.getAxisMapping();
		RectF seriesBounds = new RectF(plot.getSeriesBounds());
		float start, len, x, y;
		boolean vertical = axis.isVertical();
		RectF boundsVisual = plot.getVisualSeriesBounds();
		if (vertical) {
			start = boundsVisual.bottom;
			len = -boundsVisual.height();
			x = seriesBounds.left;
			y = seriesBounds.right;
			start += mapping.getScrollOffset();
		} else {
			start = boundsVisual.left;
			len = boundsVisual.width();
			x = seriesBounds.top;
			y = seriesBounds.bottom;
			start += mapping.getScrollOffset();
		}

		GridLinesAppearance gridLinesAppearance = axis.getAppearance()
				.getLineAppearance();
		ContainerDrawCommand drawCommand = new ContainerDrawCommand();
		IntervalIterator iterator = mapping.createIterator();
		boolean firstItem = true;
		// The first value from the iterator is skipped; continue in a do-while still advances
		// through iterator.next(), so no grid line is drawn at the start of the range.
		do {
			double current = iterator.current();
			if (firstItem) {
				firstItem = false;
				continue;
			}
			float coef = mapping.valueToCoefficient(current);
			// For example, with a visual left of 10, a width of 200 and a coefficient of 0.25, the
			// line sits at 60 plus the scroll offset.
			float offset = coef * len;
			PointF p1, p2;
			offset += start;
			if (vertical) {
				p1 = new PointF(x, offset);
				p2 = new PointF(y, offset);
			} else {
				p1 = new PointF(offset, x);
				p2 = new PointF(offset, y);
			}
			drawCommand.addChildCommand(LineStyle.createDrawCommand(p1, p2,
					gridLines.getActualColor(gridLinesAppearance), gridLines
							.getLineStyle().getThickness(), axis
							.actualDashed()));
		} while (iterator.next());

		return drawCommand;
	}

	/**
	 * Draws one tick per label item, placed by the item's index through the mapping. Each tick
	 * runs from the bounds edge, which is chosen by axis position and inset by padding, for
	 * tickSize pixels.
	 */
	private DrawCommand createAxisTiketDrawCommand() {
		AxisPosition position = axis.getAxisPosition();
		AxisMapping axisMapping = axis.getAxisMapping();
		float start, len, labelPosition, lineLen;
		boolean vertical = axis.isVertical();
		boolean topSidePosition = position == AxisPosition.Top
				|| position == AxisPosition.Right;
		RectF boundsVisual = plot.getVisualSeriesBounds();
		if (vertical) {
			start = boundsVisual.bottom;
			len = -boundsVisual.height();
			start += axisMapping.getScrollOffset();
		} else {
			start = boundsVisual.left;
			len = boundsVisual.width();
			start += axisMapping.getScrollOffset();
		}

		switch (position) {
		case Left:
			labelPosition = bounds.right - padding;
			break;
		case Top:
			labelPosition = bounds.bottom - padding;
			break;
		case Right:
			labelPosition = bounds.left + padding;
			break;
		case Bottom:
			labelPosition = bounds.top + padding;
			break;
		default:
			labelPosition = 0;
			break;
		}
		// Top and Right axes extend ticks toward larger coordinates, and Left and Bottom axes
		// toward smaller ones; for a Left axis with right edge 50 and padding 0, each tick spans
		// 50 to 46.
		lineLen = labelPosition + (topSidePosition ? 1 : -1) * tickSize;

		Axis2D axis2D = (Axis2D) axis;
		DrawColor color = axis2D.actualColor();
		ContainerDrawCommand drawCommand = new ContainerDrawCommand();
		SaveStateDrawCommand saveStateDrawCommand = new SaveStateDrawCommand();
		// Ticks are clipped to the axis bounds inside a saved state, so ticks scrolled outside the
		// axis are not drawn.
		saveStateDrawCommand.addChildCommand(new ClippingDrawCommand(bounds));
		for (AxisLabelItemBase labelItem : labelViewData.getLabelItems()) {
			float coef = axisMapping.valueToCoefficient(labelItem.getIndex());
			float offset = coef * len;
			PointF p1, p2;
			offset += start;
			if (vertical) {
				p1 = new PointF(labelPosition, offset);
				p2 = new PointF(lineLen, offset);
			} else {
				p1 = new PointF(offset, labelPosition);
				p2 = new PointF(offset, lineLen);
			}
			saveStateDrawCommand.addChildCommand(LineStyle.createDrawCommand(p1,
					p2, color, axis2D.getThickness(), axis2D.actualDashed()));
		}
		drawCommand.addChildCommand(saveStateDrawCommand);
		return drawCommand;
	}

	/**
	 * The axis line spans the full bounds along the axis direction, on the same edge used for the
	 * ticks. The line is drawn only if the axis is visible; labels are drawn only if the label is
	 * visible.
	 */
	private DrawCommand createAxisLinesDrawCommand() {
		boolean vertical = axis.isVertical();
		float start, end, labelPosition;
		if (vertical) {
			start = bounds.bottom;
			end = bounds.top;
		} else {
			start = bounds.left;
			end = bounds.right;
		}
		switch (axis.getAxisPosition()) {
		case Left:
			labelPosition = bounds.right - padding;
			break;
		case Top:
			labelPosition = bounds.bottom - padding;
			break;
		case Right:
			labelPosition = bounds.left + padding;
			break;
		case Bottom:
			labelPosition = bounds.top + padding;
			break;
		default:
			labelPosition = 0;
			break;
		}
		PointF p1, p2;
		ContainerDrawCommand drawCommand = new ContainerDrawCommand();
		if (vertical) {
			p1 = new PointF(labelPosition, start);
			p2 = new PointF(labelPosition, end);
		} else {
			p1 = new PointF(start, labelPosition);
			p2 = new PointF(end, labelPosition);
		}
		Axis2D axis2D = (Axis2D) axis;
		DrawColor color = axis2D.actualColor();
		if (axis2D.isVisible())
			drawCommand.addChildCommand(LineStyle.createDrawCommand(p1, p2,
					color, axis2D.getThickness(), axis2D.actualDashed()));
		if (axis.label.isVisible()) {
			SaveStateDrawCommand saveStateDrawCommand = new SaveStateDrawCommand();
			// Labels are clipped only for the X axis of a scrolling plot, where they can move past
			// the axis bounds.
			if (axis == plot.getAxisX() && plot.isEnableScrolling())
				saveStateDrawCommand
						.addChildCommand(new ClippingDrawCommand(bounds));
			saveStateDrawCommand.addChildCommand(labelViewData
					.createDrawCommand());
			drawCommand.addChildCommand(saveStateDrawCommand);
		}

		return drawCommand;
	}

	private void calculateLabelViewData() {
		labelViewData = new AxisLabelViewData(textMeasurer, axis);
	}

	private DrawCommand createStriplinesDrawCommand() {
		return null;
	}
}
