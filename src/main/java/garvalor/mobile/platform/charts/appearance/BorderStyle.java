package garvalor.mobile.platform.charts.appearance;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectangleDrawCommand;
import garvalor.mobile.platform.charts.graphics.ChartPen;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Outline: colour, thickness and visibility. An empty colour draws no outline. */
public class BorderStyle extends ChartElement {
	/**
	 * An empty colour makes createPen return null even while the border is visible.
	 */
	private DrawColor color = DrawColor.EMPTY;
	private int thickness = 1;
	private boolean visible = true;

	public BorderStyle() {
	}

	public BorderStyle(ChartElement owner) {
		super(owner);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new BorderStyle();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// A source of another type copies only the base-class state. Colour, thickness and
		// visibility stay as they are.
		if (source instanceof BorderStyle) {
			BorderStyle s = (BorderStyle) source;
			color = s.color;
			thickness = s.thickness;
			visible = s.visible;
		}
	}

	public DrawColor getColor() {
		return color;
	}

	public void setColor(DrawColor color) {
		this.color = color;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A pen of this style, or null when the border is hidden or has no colour. */
	public ChartPen createPen() {
		if (!visible || DrawColor.isEmpty(color))
			return null;
		return new ChartPen(color, thickness);
	}

	/**
	 * The own colour and thickness are not used here. Only the visibility flag comes from this
	 * style; the pen comes from the arguments.
	 */
	public DrawCommand createDrawCommand(RectF rect, DrawColor color, int thickness) {
		if (!visible)
			return null;
		return directCreateDrawCommand(rect, color, thickness);
	}

	/** An outline of rect, or null for an empty colour or no thickness. */
	public static DrawCommand directCreateDrawCommand(RectF rect, DrawColor color, int thickness) {
		// A thickness of zero or less gives no command. createPen applies no such thickness check.
		if (DrawColor.isEmpty(color) || thickness <= 0)
			return null;
		return new RectangleDrawCommand(rect, null, new ChartPen(color, thickness));
	}
}
