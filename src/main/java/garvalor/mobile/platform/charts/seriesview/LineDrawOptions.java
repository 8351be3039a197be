/*
 * Draw options for line views that add a line style to the point draw options. The style is cloned
 * from the view at creation, so later edits to the options leave the view's style alone.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.LineStyle;

public class LineDrawOptions extends PointDrawOptions {
	private LineStyle lineStyle;

	/**
	 * The no-argument form, used for clones, starts with a fresh default line style.
	 */
	public LineDrawOptions() {
		lineStyle = new LineStyle();
	}

	public LineDrawOptions(LineSeriesView view) {
		super(view);
		lineStyle = (LineStyle) view.getLineStyle().clone();
	}

   public LineDrawOptions(RadarLineSeriesView view) {
		super(view);
		lineStyle = (LineStyle) view.getLineStyle().clone();
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new LineDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// The line style is copied only when source is an instance of this object's runtime class;
		// otherwise only the base options are assigned.
		if (this.getClass().isInstance(source)) {
			lineStyle = (LineStyle) ((LineDrawOptions) source).lineStyle.clone();
		}
	}

}
