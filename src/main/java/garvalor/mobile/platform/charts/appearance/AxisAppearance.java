/*
 * Immutable axis colours of one appearance; MainAppearance builds it from its line colour, its
 * text colour and a grid-lines appearance.
 */
package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Axis line colour, tick label colour and grid-line look of one appearance. */
public class AxisAppearance {
	private final DrawColor color;
	private final DrawColor labelColor;
	/**
	 * Grid colour and thickness; MainAppearance always passes a thickness of 1.
	 */
	private final GridLinesAppearance lineAppearance;

	public AxisAppearance(DrawColor color, DrawColor labelColor, GridLinesAppearance lineAppearance) {
		this.color = color;
		this.labelColor = labelColor;
		this.lineAppearance = lineAppearance;
	}

	public DrawColor getColor() {
		return color;
	}

	public DrawColor getLabelColor() {
		return labelColor;
	}

	public GridLinesAppearance getLineAppearance() {
		return lineAppearance;
	}
}
