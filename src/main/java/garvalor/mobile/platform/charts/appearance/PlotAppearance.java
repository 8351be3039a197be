package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Background, fill and border of the series area (XY or radar) in one appearance. */
public class PlotAppearance {
	private final DrawColor backColor, borderColor;
	private final FillStyle fillStyle;

	/**
	 * The fill style is a new Solid one for each plot appearance.
	 */
	public PlotAppearance(DrawColor backColor, DrawColor borderColor) {
		this.backColor = backColor;
		this.borderColor = borderColor;
		fillStyle = new FillStyle();
		fillStyle.setFillMode(FillMode.Solid);
	}

	public DrawColor getBackColor() {
		return backColor;
	}

	public DrawColor getBorderColor() {
		return borderColor;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}
}
