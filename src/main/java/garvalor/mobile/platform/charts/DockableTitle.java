/*
 * A chart title that is docked to one side of its area and drawn through a TitleLabelItem. measure
 * must run first: it creates the label item and text painter and returns their bounds. layout then
 * moves the painter, and createDrawCommand returns null until measure has run. The appearance
 * getters give an empty back color, an empty border color, no border style and no fill; the text
 * color is the title's actual text color.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

public abstract class DockableTitle extends TitleItem implements IDockableLayoutItem, ITextPropertiesProvider {
	private DockStyle _dockStyle;
	TitleLabelItem _labelItem;

	/**
	 * Defaults to empty text docked at the bottom.
	 */
	public DockableTitle() {
		this("", DockStyle.Bottom);
	}

	/**
	 * This constructor and the next one leave the dock style null.
	 */
	protected DockableTitle(ChartElement owner, String text) {
		super(owner, text);
	}

	protected DockableTitle(ChartElement owner) {
		super(owner);
	}

	public DockableTitle(String text, DockStyle dockStyle) {
		super(null, text);
		_dockStyle = dockStyle;
	}

	public DockStyle getDockStyle() {
		return _dockStyle;
	}

	public void setDockStyle(DockStyle value) {
		_dockStyle = value;
	}

	public Dimension measure(Dimension availableSize) {
		// Every call replaces the label item, so an offset applied by an earlier layout is
		// discarded.
		_labelItem = new TitleLabelItem(this);
		_labelItem.createTextPainter();
		return new Dimension(_labelItem.getBounds());
	}

	public void layout(RectF clientBounds) {
		// The painter moves to the center of the client area, except that Top docking uses the top
		// edge for y. Example: bounds (0,0,200,100) give (100,50), or (100,0) when docked Top.
		// Bottom and other styles stay centered.
		float x = clientBounds.centerX();
		float y = clientBounds.centerY();
		if (_labelItem != null) {
			if (getDockStyle() == DockStyle.Top) {
				y = (float) clientBounds.top;
			}
			if (_labelItem.getPainter() != null) {
				_labelItem.getPainter().offset(x, y);
			}
		}
	}

	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	public BorderStyle getBorderStyle() {
		return null;
	}

	/**
	 * The default color is ignored; the title's own resolved text color is always returned.
	 */
	public DrawColor getTextColor(DrawColor defaultColor) {
		return getActualTextColor();
	}

	public DrawColor getBorderColor(DrawColor defaultColor) {
		return DrawColor.EMPTY;
	}

	protected boolean getDefaultVisible() {
		return true;
	}

	protected DrawFont getDefaultFont() {
		return DefaultFonts.getDefaultFont();
	}

	public FillStyle getFillStyle() {
		return null;
	}

	protected TitleLabelItem getLabelItem() {
		return _labelItem;
	}

	public DrawCommand createDrawCommand() {
		if (_labelItem == null)
			return null;
		return _labelItem.createDrawCommand();
	}
}
