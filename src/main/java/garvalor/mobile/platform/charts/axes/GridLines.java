package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.GridLinesAppearance;
import garvalor.mobile.platform.charts.appearance.LineStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/** Grid lines across the series area at the ticks of an axis. */
public class GridLines extends ChartElement {
	private boolean visible = true;
	private DrawColor color = DrawColor.EMPTY;
	private LineStyle lineStyle = new LineStyle();

	/**
	 * The axis becomes the owner. Clones get a null owner.
	 */
	public GridLines(Axis2D axis) {
		super(axis);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new GridLines(null);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setColor(DrawColor color) {
		this.color = color;
	}

	/** The own colour, or the grid colour of the appearance. */
	public DrawColor getActualColor(GridLinesAppearance appearance) {
		// The appearance must not be null when the own colour is empty.
		return DrawColor.isEmpty(color) ? appearance.getColor() : color;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}
}
