/*
 * Plot for the views without axes. Its visual series bounds are the whole series area, and layout
 * is handed to SimplePlotViewData.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SimplePlotViewData;

/** Plot without axes for pie, funnel and pyramid: the series fill the whole plot area. */
public class SimplePlot extends ChartPlot {
	public SimplePlot() {
	}

	@Override
	protected ChartElement createObjectForClone() {
		// ChartElement.clone sets the owner and the settings on this new plot.
		return new SimplePlot();
	}

	@Override
	public RectF getVisualSeriesBounds() {
		return seriesBounds;
	}

	@Override
	public PlotViewData calculateViewData(TextMeasurer textMeasurer, RectF clientBounds,
			ArrayList<SeriesData> seriesData) {
		// Each call builds new view data from the measurer, this plot, the client bounds and the
		// series data.
		return new SimplePlotViewData(textMeasurer, this, clientBounds, seriesData);
	}
}
