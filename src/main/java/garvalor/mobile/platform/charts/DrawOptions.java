package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * Colours a series or a point is drawn with. Built from a view it takes the view's actual
 * colours; per-point options are clones of the series options.
 */
public class DrawOptions extends ChartElement {
	/** Where the pointer of an animated pie sits. */
	public enum PointerLocation {
		Bottom, Left, Top, Right
	}

	private DrawColor color = DrawColor.EMPTY;
	private DrawColor color2 = DrawColor.EMPTY;

	public DrawOptions() {
	}

	public DrawOptions(SeriesView view) {
		super(view);
		// The view's colours are read once here; these options do not follow later changes to the
		// view.
		color = view.actualColor();
		color2 = view.actualColor2();
	}

	public DrawColor getColor() {
		return color;
	}

	public void setColor(DrawColor color) {
		this.color = color;
	}

	public DrawColor getColor2() {
		return color2;
	}

	public void setColor2(DrawColor color2) {
		this.color2 = color2;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new DrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof DrawOptions) {
			// The colour objects are shared with the source, not copied.
			color = ((DrawOptions) source).color;
			color2 = ((DrawOptions) source).color2;
		}
	}
}
