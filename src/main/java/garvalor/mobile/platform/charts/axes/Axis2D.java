/*
 * Base for cartesian and radar axes: it holds the axis line's colour, visibility and thickness,
 * plus the grid lines, label and title built for it at construction. Subclasses set the side
 * through getAxisPosition, and isVertical follows from it. Colours left EMPTY resolve through the
 * axis appearance of the owning chart.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.AxisAppearance;
import garvalor.mobile.platform.charts.appearance.AppearanceRepository;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * A cartesian axis: its side, line colour and thickness, grid lines, tick labels and title. The
 * grid lines and label come from the subclass at construction.
 */
public abstract class Axis2D extends AxisBase {
	GridLines gridLines;
	AxisLabel label;
	private AxisTitle title;
	private DrawColor color = DrawColor.EMPTY;
	private boolean visible = true;
	private int thickness = 1;

	protected Axis2D() {
		init();
	}

	protected Axis2D(ChartPlot plot) {
		super(plot);
		init();
	}

	/**
	 * Both constructors end here, so createGridLines and createLabel run inside the superclass
	 * constructor, before any subclass field initialisers. Implementations must not rely on their
	 * own instance fields.
	 */
	private void init() {
		gridLines = createGridLines();
		label = createLabel();
		title = new AxisTitle(this);
	}

	public XYPlot getXYPlot() {
		// Only valid when the owner is an XYPlot; any other plot makes the cast throw
		// ClassCastException.
		return (XYPlot) getPlot();
	}

	public abstract AxisPosition getAxisPosition();

	public boolean isVertical() {
		AxisPosition p = getAxisPosition();
		return p == AxisPosition.Left || p == AxisPosition.Right;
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

	/** The axis colour, or the axis colour of the chart's appearance. */
	public DrawColor actualColor() {
		// EMPTY is the "not set" marker, so a fresh axis takes the appearance colour until
		// setColor is called with a real colour.
		return DrawColor.isEmpty(color) ? getAppearance().getColor() : color;
	}

	public boolean actualDashed() {
		return false;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public AxisAppearance getAppearance() {
		// A detached axis, with no plot or no chart, still answers with the default appearance, so
		// colour lookups work before it is attached.
		if (getPlot() == null || getPlot().getChart() == null)
			return AppearanceRepository.getDefaultAppearance().axisAppearance();
		return getPlot().getChart().getAppearance().axisAppearance();
	}

	@Override
	public AxisLabel getLabel() {
		return label;
	}

	public AxisTitle getTitle() {
		return title;
	}

	protected abstract GridLines createGridLines();

	protected abstract AxisLabel createLabel();
}
