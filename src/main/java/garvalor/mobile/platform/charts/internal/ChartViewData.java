/*
 * ChartViewData builds the layout and drawing data for one chart at a given size. The constructor
 * takes a snapshot of the chart's series and asks the plot to turn each one into series data. It
 * then docks titles and the legend inside the bounds and gives the remaining rectangle to the
 * plot. Axis ranges are computed before the plot's view data. createDrawCommand then stacks the
 * background, legend, titles and plot into one container command.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.ChartTitle;
import garvalor.mobile.platform.charts.IXYPlot;
import garvalor.mobile.platform.charts.Legend;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.BubbleSeriesView;
import garvalor.mobile.platform.charts.seriesview.LineSeriesView;
import garvalor.mobile.platform.charts.seriesview.PointSeriesView;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

public final class ChartViewData {
	private ChartControl chart;
	private RectF bounds;
	private RectF innerBounds;
	private TextMeasurer textMeasurer;
	private Series[] actualSeries;
	private ChartPlot plot;
	private ArrayList<SeriesData> seriesDataList;
	private RectF plotBounds;
	private PlotViewData plotViewData;

	private ChartViewData(ChartControl chart, RectF bounds, RectF innerBounds) {
		this.chart = chart;
		this.bounds = bounds;
		this.innerBounds = innerBounds;
		this.textMeasurer = new TextMeasurer();
		this.actualSeries = chart.getDataSeries().toArray(new Series[0]);
		plot = chart.getPlot();
		// Without a plot, seriesDataList, plotBounds and plotViewData stay null, and the draw
		// command gets no plot child.
		if (plot == null)
			return;

		seriesDataList = new ArrayList<SeriesData>();
		for (Series series : actualSeries) {
			SeriesData seriesData = plot.createSeriesData(textMeasurer, series);

			// line-like views go last so they are drawn over the others
			SeriesView view = series.getSeriesView();
			if ((view instanceof LineSeriesView)
					|| (view instanceof BubbleSeriesView)
					|| (view instanceof PointSeriesView)) {
				seriesDataList.add(seriesData);
			} else {
				// Inserting at index 0 reverses the order of the non-line series. For series A
				// (bar), B (bar) and C (line), the list ends as [B, A, C].
				seriesDataList.add(0, seriesData);
			}
		}

		// The layout must come first because plotBounds is the area the plot's view data is
		// calculated for. The axis range is computed only after every series has been added to the
		// list.
		plotBounds = calculateLayout();
		computeAxisRange();
		plotViewData = plot.calculateViewData(textMeasurer, plotBounds,
				seriesDataList);
	}

	private void computeAxisRange() {
		// Only IXYPlot plots have axis ranges to compute; other plot types skip this step.
		if (!IXYPlot.class.isInstance(plot))
			return;

		((IXYPlot) plot).computeAxisRange();
	}

	private RectF calculateLayout() {
		// The rectangle is copied so that insetting and docking leave the caller's bounds
		// untouched. For example, bounds (0,0,400,300) with a spacing of 10 become (10,10,390,290)
		// before titles dock and then the legend docks into what titles left.
		RectF freeBounds = new RectF(bounds);
		int inset = chart.getElementSpacing();
		freeBounds.inset(inset, inset);
		freeBounds = DockableLayout.calculateLayout(chart.getTitles().toArray(
				new ChartTitle[0]), freeBounds, inset);
		freeBounds = DockableLayout.calculateLayout(new Legend[] { chart
				.getLegend() }, freeBounds, inset);

		return new RectF(freeBounds);
	}

	public static ChartViewData create(ChartControl chart, RectF bounds) {
		return new ChartViewData(chart, bounds, bounds);
	}

	public DrawCommand createDrawCommand() {
		ContainerDrawCommand drawCommand = new ContainerDrawCommand();
		DrawColor backcolor = chart.getAppearance().chartAppearance()
				.getBackColor();
		// The background needs both a non-empty appearance color and the chart's flag. It is added
		// as the first child, ahead of the other commands.
		if (!backcolor.isEmpty() && chart.isUseAppearanceBackColor()) {
			FillStyle backStyle = new FillStyle();
			backStyle.setFillMode(FillMode.Solid);
			drawCommand.addChildCommand(backStyle.createDrawCommand(bounds,
					backcolor));
		}
		if (chart.getLegend().isVisible())
			drawCommand.addChildCommand(chart.getLegend().createDrawCommand());

		for (ChartTitle title : chart.getTitles())
			drawCommand.addChildCommand(title.createDrawCommand());

		// plotViewData is null when the chart had no plot.
		if (plotViewData != null) {
			drawCommand.addChildCommand(plotViewData.createDrawCommand());
		}
		return drawCommand;
	}
}
