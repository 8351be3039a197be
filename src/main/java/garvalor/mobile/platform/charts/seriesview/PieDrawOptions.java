/*
 * Drawing options for a pie series: where the pointer sits, plus a fill and a border style. The
 * public constructor sets the pointer location to Bottom but leaves the fill style null, so
 * PieSeriesView.createPieDrawCommand falls back to the view's actual fill style. The protected
 * constructor, used when cloning, creates fresh fill and border styles instead. assign copies only
 * the pointer location; fill and border styles are not copied from the source.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.SimplePlotDrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;

public class PieDrawOptions extends SimplePlotDrawOptions {

	private DrawOptions.PointerLocation _pointerLocation;

	private FillStyle fillStyle;
	private BorderStyle borderStyle;

	public PieDrawOptions(SimpleSeriesView view) {
		super(view);
		_pointerLocation = DrawOptions.PointerLocation.Bottom;
	}

	protected PieDrawOptions() {
		fillStyle = new FillStyle();
		borderStyle = new BorderStyle();
	}

	public DrawOptions.PointerLocation getPointerLocation() {
		return _pointerLocation;
	}

	public void setPointerLocation(DrawOptions.PointerLocation value) {
		_pointerLocation = value;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PieDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// The source must be this class or a subclass; otherwise only the base options are
		// assigned.
		if (getClass().isInstance(source)) {
			PieDrawOptions src = (PieDrawOptions) source;
			this._pointerLocation = src._pointerLocation;

		}
	}

}
