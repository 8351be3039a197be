package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Colour and thickness of grid lines in one appearance. */
public class GridLinesAppearance {
	private final DrawColor color;
	private final int thickness;

	/**
	 * Every MainAppearance passes a thickness of 1.
	 */
	public GridLinesAppearance(DrawColor color, int thickness) {
		this.color = color;
		this.thickness = thickness;
	}

	public DrawColor getColor() {
		return color;
	}

	public int getThickness() {
		return thickness;
	}
}
