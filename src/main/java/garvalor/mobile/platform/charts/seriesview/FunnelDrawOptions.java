/*
 * Extends the simple plot options with a fill style for funnel slices. Each options instance owns
 * its fill style object, and assign copies the source's fill settings into it rather than sharing
 * the object. A clone starts from the protected constructor and receives its settings that way.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.SimplePlotDrawOptions;
import garvalor.mobile.platform.charts.appearance.FillStyle;

/** Funnel options: the colours and the fill style of the slices. */
public class FunnelDrawOptions extends SimplePlotDrawOptions {
	private FillStyle fillStyle = new FillStyle();

	public FunnelDrawOptions(FunnelSeriesView view) {
		super(view);
	}

	protected FunnelDrawOptions() {
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new FunnelDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof FunnelDrawOptions)
			fillStyle.assign(((FunnelDrawOptions) source).fillStyle);
	}
}
