/*
 * Font, background, text and border colours, border style and fill that the text painters read;
 * the colour getters take a default colour from the caller.
 */
package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/** Style source of the text painters. */
public interface ITextPropertiesProvider {
	DrawFont getFont();

	DrawColor getBackColor();

	DrawColor getTextColor(DrawColor defaultColor);

	DrawColor getBorderColor(DrawColor defaultColor);

	BorderStyle getBorderStyle();

	FillStyle getFillStyle();
}
