/*
 * Base for a plot laid out inside its bounds. Subclasses share the text measurer, the plot, the
 * bounds and the per-series draw data as protected fields, and each subclass turns them into one
 * draw command. The constructor keeps the list it is given and does not copy it.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.DrawCommand;

/** Result of laying out a plot in its bounds; builds the plot's draw command. */
public abstract class PlotViewData {
	protected TextMeasurer textMeasurer;
	protected ChartPlot plot;
	protected RectF bounds;
	protected ArrayList<SeriesData> seriesDataList;

	public PlotViewData(TextMeasurer textMeasurer, ChartPlot plot, RectF bounds, ArrayList<SeriesData> seriesDataList) {
		this.textMeasurer = textMeasurer;
		this.plot = plot;
		this.bounds = bounds;
		this.seriesDataList = seriesDataList;
	}

	public abstract DrawCommand createDrawCommand();
}
