/*
 * Immutable chart-level colours of one appearance; MainAppearance sets the background from its
 * back colour and the title colour from its text colour.
 */
package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Chart background, title colour and legend look of one appearance. */
public class ChartAppearance {
	private final DrawColor backColor, titleColor;
	private final LegendAppearance legendAppearance;

	public ChartAppearance(DrawColor backColor, DrawColor titleColor, LegendAppearance legendAppearance) {
		this.backColor = backColor;
		this.titleColor = titleColor;
		this.legendAppearance = legendAppearance;
	}

	public DrawColor getBackColor() {
		return backColor;
	}

	/**
	 * TitleItem.getActualTextColor uses this colour when a title has no text colour of its own.
	 */
	public DrawColor getTitleColor() {
		return titleColor;
	}

	public LegendAppearance getLegendAppearance() {
		return legendAppearance;
	}
}
