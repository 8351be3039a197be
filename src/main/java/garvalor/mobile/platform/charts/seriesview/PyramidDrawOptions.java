package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.SimplePlotDrawOptions;
import garvalor.mobile.platform.charts.appearance.FillStyle;

/** Pyramid options: the colours and the fill style of the slices. */
public class PyramidDrawOptions extends SimplePlotDrawOptions {
	private FillStyle fillStyle = new FillStyle();

	public PyramidDrawOptions(PyramidSeriesView view) {
		super(view);
	}

	/**
	 * This is the view-less constructor that createObjectForClone uses.
	 */
	protected PyramidDrawOptions() {
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PyramidDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// The existing fill style object is kept, and its settings are assigned from the source's.
		if (source instanceof PyramidDrawOptions)
			fillStyle.assign(((PyramidDrawOptions) source).fillStyle);
	}
}
