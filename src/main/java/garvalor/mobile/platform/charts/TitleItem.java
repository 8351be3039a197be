/*
 * Base of titles, holding text and style. An unset visibility or font falls back to the subclass
 * defaults, and an empty text colour falls back to the title colour of the owning chart's
 * appearance. Only setText calls changed() to ask the host view to redraw; the other setters only
 * store their value. assign copies all five fields, nulls included, so a clone keeps both
 * overrides and defaults.
 */
package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * Text, font, colour and visibility of a title. An empty text colour means the title colour of
 * the chart's appearance.
 */
public abstract class TitleItem extends ChartElement {
	private String text = "";
	/**
	 * Null means not set, and isVisible then uses getDefaultVisible.
	 */
	private Boolean visible;
	/**
	 * Null means not set, and getFont then uses getDefaultFont.
	 */
	private DrawFont font;
	private DrawColor textColor = DrawColor.EMPTY;
	private boolean antialiasing = true;

	protected TitleItem(ChartElement owner) {
		super(owner);
	}

	protected TitleItem(ChartElement owner, String text) {
		super(owner);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// Other setters do not call changed(), so a change of font or colour shows only at the
		// next redraw.
		changed();
	}

	public boolean isVisible() {
		return visible != null ? visible : getDefaultVisible();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public DrawFont getFont() {
		return font != null ? font : getDefaultFont();
	}

	public void setFont(DrawFont font) {
		this.font = font;
	}

	public DrawColor getTextColor() {
		return textColor;
	}

	public void setTextColor(DrawColor textColor) {
		this.textColor = textColor;
	}

	public DrawColor getActualTextColor() {
		if (!DrawColor.isEmpty(textColor))
			return textColor;
		// Walks up the owner chain to the first ChartControl; a title added through
		// ChartTitleCollection has its chart as direct owner.
		ChartElement e = this;
		while (e != null && !(e instanceof ChartControl))
			e = e.getOwner();
		if (e != null)
			return ((ChartControl) e).getAppearance().chartAppearance().getTitleColor();
		// With no chart in the owner chain, the title is drawn in black.
		return DrawColor.BLACK;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	protected abstract boolean getDefaultVisible();

	protected abstract DrawFont getDefaultFont();

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof TitleItem) {
			TitleItem t = (TitleItem) source;
			text = t.text;
			// Null is copied as well, so a copy of a title without its own visibility keeps
			// following the subclass default.
			visible = t.visible;
			font = t.font;
			textColor = t.textColor;
			antialiasing = t.antialiasing;
		}
	}
}
