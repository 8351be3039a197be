/*
 * Title that follows its axis. It docks on the same side as the axis position and is visible by
 * default only while its text is non-empty. It uses the system font from DefaultFonts.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DefaultFonts;
import garvalor.mobile.platform.charts.DockStyle;
import garvalor.mobile.platform.charts.DockableTitle;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.utils.CommonUtils;

/** Title of an axis, docked on the axis' side; shown only when it has a text. */
public class AxisTitle extends DockableTitle {
	private Axis2D axis;

	public AxisTitle(Axis2D axis) {
		super(axis);
		this.axis = axis;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new AxisTitle(axis);
	}

	@Override
	public DockStyle getDockStyle() {
		switch (axis.getAxisPosition()) {
		case Left:
			return DockStyle.Left;
		case Right:
			return DockStyle.Right;
		case Top:
			return DockStyle.Top;
		// Bottom is also the fallback for any position not matched above.
		default:
			return DockStyle.Bottom;
		}
	}

	@Override
	protected boolean getDefaultVisible() {
		// Evaluated on each call, so setting or clearing the text shows or hides a title that has
		// no explicit visibility.
		return !CommonUtils.stringIsEmpty(getText());
	}

	@Override
	protected DrawFont getDefaultFont() {
		return DefaultFonts.getSystemFont13();
	}
}
