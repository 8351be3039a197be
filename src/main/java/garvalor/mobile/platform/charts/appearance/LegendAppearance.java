/*
 * Immutable legend colours plus a fill style; MainAppearance passes its back, text and line
 * colours.
 */
package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Colours and fill of the legend in one appearance. */
public class LegendAppearance {
	private final DrawColor backColor, textColor, borderColor;
	private final FillStyle fillStyle;

	public LegendAppearance(DrawColor backColor, DrawColor textColor, DrawColor borderColor) {
		this.backColor = backColor;
		this.textColor = textColor;
		this.borderColor = borderColor;
		// Each legend appearance gets its own FillStyle set to solid; the style itself stays
		// mutable, so a caller that changes it changes this appearance.
		fillStyle = new FillStyle();
		fillStyle.setFillMode(FillMode.Solid);
	}

	public DrawColor getBackColor() {
		return backColor;
	}

	public DrawColor getTextColor() {
		return textColor;
	}

	public DrawColor getBorderColor() {
		return borderColor;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}
}
