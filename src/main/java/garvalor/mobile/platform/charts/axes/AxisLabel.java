/*
 * Holds the tick label settings of one axis and serves them to the text painters as text
 * properties. Only the text colour and font come from here; the background and border colours are
 * always EMPTY, and the border and fill styles are null. A text colour left EMPTY resolves to the
 * label colour of the axis appearance at each call.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DefaultFonts;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/** Tick labels of an axis: visibility, mode, rotation angle in degrees, font and colour. */
public class AxisLabel extends ChartElement implements ITextPropertiesProvider {
	private Axis2D axis;
	private boolean visible = true;
	private AxisLabelMode labelMode = AxisLabelMode.Range;
	/**
	 * Rotation in degrees, 0 by default; AxisLabelItem passes it to its painter when the item is
	 * built.
	 */
	private float angle;
	private DrawFont font = DefaultFonts.getSystemFont13();
	/**
	 * EMPTY means "use the appearance", so a later change of chart appearance recolours unset
	 * labels.
	 */
	private DrawColor textColor = DrawColor.EMPTY;

	public AxisLabel(Axis2D axis) {
		super(axis);
		this.axis = axis;
	}

	@Override
	protected ChartElement createObjectForClone() {
		// The clone gets a new label bound to the same axis.
		return new AxisLabel(axis);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public AxisLabelMode getLabelMode() {
		return labelMode;
	}

	public void setLabelMode(AxisLabelMode labelMode) {
		this.labelMode = labelMode;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public DrawFont getFont() {
		return font;
	}

	public void setTextColor(DrawColor textColor) {
		this.textColor = textColor;
	}

	public DrawColor getActualTextColor() {
		return DrawColor.isEmpty(textColor) ? axis.getAppearance().getLabelColor() : textColor;
	}

	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	public DrawColor getTextColor(DrawColor defaultColor) {
		// The painter's default colour is ignored; an unset colour falls back to the appearance
		// instead.
		return getActualTextColor();
	}

	public DrawColor getBorderColor(DrawColor defaultColor) {
		// The null border and fill styles below, together with this EMPTY colour, leave the text
		// with no box around it.
		return DrawColor.EMPTY;
	}

	public BorderStyle getBorderStyle() {
		return null;
	}

	public FillStyle getFillStyle() {
		return null;
	}
}
