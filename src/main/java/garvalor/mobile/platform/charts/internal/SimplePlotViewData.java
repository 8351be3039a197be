/*
 * Lays out a plot whose series use SimpleSeriesView and builds its draw command. The constructor
 * runs four steps in order: it copies the plot bounds into seriesBounds and hands them to the
 * plot, gives each visible series a render context over those bounds, creates and calculates a
 * layout for each SimpleSeriesView series, then builds a label layout list for each layout.
 * createDrawCommand clips to seriesBounds and draws all series before any labels.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.SimplePlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayoutList;
import garvalor.mobile.platform.charts.seriesview.SeriesLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesPointLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.SimpleSeriesView;
import garvalor.mobile.platform.charts.seriesview.WholeSeiesLayout;

public class SimplePlotViewData extends PlotViewData {
	private RectF seriesBounds;
	private ArrayList<ChartSimplePlotSeriesLayout> seriesLayoutList = new ArrayList<ChartSimplePlotSeriesLayout>();
	private ArrayList<SeriesLabelLayoutList> seriesLabelLayoutLists = new ArrayList<SeriesLabelLayoutList>();

	public SimplePlotViewData(TextMeasurer textMeasurer, SimplePlot plot, RectF bounds,
			ArrayList<SeriesData> seriesDataList) {
		super(textMeasurer, plot, bounds, seriesDataList);
		// The order is required: render contexts need seriesBounds, and label lists are built from
		// layouts that must already hold their point layouts.
		calculate();
		prepareSeriesLayoutList();
		calculateSeriesLayout();
		calculateSeriesLabelsLayout();
	}

	private void calculate() {
		float left = bounds.left;
		float top = bounds.top;
		float right = bounds.right;
		float bottom = bounds.bottom;

		seriesBounds = new RectF(left, top, right, bottom);

		plot.setSeriesBounds(seriesBounds);
	}

	/**
	 * Every visible series gets a render context, but layouts are made only for entries of
	 * seriesDataList whose view is a SimpleSeriesView; other series get no layout and are not
	 * drawn here.
	 */
	private void prepareSeriesLayoutList() {
		for (Series series : plot.getVisibleSeries())
			series.getSeriesView().setRenderContext(new RenderContext(series, seriesBounds));

		for (SeriesData data : seriesDataList) {
			if (SimpleSeriesView.class.isInstance(data.getSeries().getSeriesView())) {
				ChartSimplePlotSeriesLayout layout = new ChartSimplePlotSeriesLayout(
						data);
				seriesLayoutList.add(layout);
			}
		}
	}

	private void calculateSeriesLayout() {
		for (ChartSimplePlotSeriesLayout layout : seriesLayoutList)
			layout.calculate();
	}

	private void calculateSeriesLabelsLayout() {
		for (SeriesLayout layout : seriesLayoutList) {
			SeriesLabelLayoutList seriesLabels = new ChartSimpleSeriesLabelLayoutList(layout);
			seriesLabelLayoutLists.add(seriesLabels);
		}
	}

	@Override
	public DrawCommand createDrawCommand() {
		DrawCommand container = new ContainerDrawCommand();

		DrawCommand saveStateCommand = new SaveStateDrawCommand();
		// The clip sits inside the saved state, so it limits only the series and labels added
		// below.
		saveStateCommand.addChildCommand(new ClippingDrawCommand(seriesBounds));

		// series
		for (SeriesLayout layout : seriesLayoutList)
			saveStateCommand.addChildCommand(layout.createDrawCommand());

		// labels
		for (SeriesLabelLayoutList list : seriesLabelLayoutLists) {
			// All series come first, and within each list connectors come before labels, so labels
			// end up over connectors and series.
			saveStateCommand.addChildCommand(list.createConnectorDrawCommand());
			saveStateCommand.addChildCommand(list.createLabelDrawCommand());
		}
			
		
		
		container.addChildCommand(saveStateCommand);

		return container;
	}

	private class ChartSimplePlotSeriesLayout extends SeriesLayout {

		private WholeSeiesLayout _wholeSeiesLayout;

		protected ChartSimplePlotSeriesLayout(SeriesData seriesData) {
			super(seriesData);
		}
		
		@Override
		public WholeSeiesLayout wholeSeriesLayout() {
			return _wholeSeiesLayout;
		}
		
		/**
		 * The cast holds because prepareSeriesLayoutList creates this layout only for
		 * SimpleSeriesView series.
		 */
		protected SimpleSeriesView seriesView() {
			return (SimpleSeriesView)seriesData.getSeries().getSeriesView();			
		}
		
		
		/**
		 * beginCalculate and endCalculate bracket both calculations; the whole-series layout may
		 * be null, and point layouts are appended to this list.
		 */
		public void calculate() {

			SeriesView seriesView = seriesData.getSeries().getSeriesView();
			seriesView.beginCalculate();
			
			_wholeSeiesLayout = seriesView.calculateWholeSeriesLayout(this);

			addAll(seriesView().calculatePointsLayout(seriesData));
			
			seriesView.endCalculate();
			
		}
		

		@Override
		public DrawCommand createDrawCommand() {
			DrawCommand container = new ContainerDrawCommand();
			
			// Whole-series drawing goes first, then one command per point, each using that point's
			// own draw options.
			if (_wholeSeiesLayout != null)
				container.addChildCommand(seriesView().createWholeSeriesDrawCommand(_wholeSeiesLayout));
			
			// data points
			for (SeriesPointLayout layout : this) {
				DrawOptions drawOptions = layout.seriesPoint().getPointData().getDrawOptions();
				container.addChildCommand(baseSeriesView().createSereisPointDrawCommand(layout, drawOptions));
			}

			return container;
		}

	}

	private class ChartSimpleSeriesLabelLayoutList extends SeriesLabelLayoutList {

		public ChartSimpleSeriesLabelLayoutList(SeriesLayout seriesLayout) {
			super(seriesLayout);
		}
		
		
		@Override
		protected void calculateLabelsLayout() {
			addAll(((SimpleSeriesView)series().getSeriesView()).calculateSeriesLabelsLayout(seriesLayout.getSeriesData(), seriesLayout));
		}
	}	
}
