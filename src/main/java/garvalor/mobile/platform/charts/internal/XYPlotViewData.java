/*
 * Lays out an XY plot and builds its draw command. The constructor runs the steps in a fixed
 * order: build view data for the X and Y axes, then dock axis titles and shrink the given bounds
 * by each axis length to get the series area. Next it places the axes outward from that area and
 * gives every visible series a render context over it. Finally it computes the point layouts for
 * each XY series and the label layouts from those. createDrawCommand then paints the background,
 * border, axes and titles, and the series and labels clipped to the series area.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.IDockableLayoutItem;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.axes.Axis2D;
import garvalor.mobile.platform.charts.axes.AxisPosition;
import garvalor.mobile.platform.charts.axes.AxisTitle;
import garvalor.mobile.platform.charts.axes.AxisViewData;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayoutList;
import garvalor.mobile.platform.charts.seriesview.SeriesLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesPointLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.WholeSeiesLayout;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;

public class XYPlotViewData extends PlotViewData {
   private ArrayList<AxisViewData> axisViewDataList;
   private RectF seriesBounds;
   private ArrayList<XYPlotSeriesLayout> seriesLayoutList = new ArrayList();
   private ArrayList<SeriesLabelLayoutList> seriesLabelLayoutLists = new ArrayList();

   public XYPlotViewData(TextMeasurer textMeasurer, XYPlot plot, RectF bounds, ArrayList<SeriesData> seriesDataList) {
      super(textMeasurer, plot, bounds, seriesDataList);
      // The order below matters: seriesBounds from calculate feeds layoutAxis and the render
      // contexts, and the contexts must exist before point layouts are calculated, which in turn
      // must exist before label layouts.
      this.axisViewDataList = AxisViewDataCalculator.calculate(textMeasurer, plot);
      this.calculate();
      this.layoutAxis();
      this.prepareSeriesLayoutList();
      this.calculateSeriesLayout();
      this.calculateSeriesLabelsLayout();
   }

   private void calculate() {
      ArrayList titles = new ArrayList();
      Iterator iterator = this.axisViewDataList.iterator();

      while(iterator.hasNext()) {
         AxisViewData data = (AxisViewData)iterator.next();
         titles.add(data.getAxis().getTitle());
      }

      RectF layoutBounds = new RectF(this.bounds);
      // The axis titles are docked first, so the axes and series share only the space the titles
      // leave over.
      layoutBounds = DockableLayout.calculateLayout((IDockableLayoutItem[])titles.toArray(new AxisTitle[titles.size()]), layoutBounds, 10);
      float left = layoutBounds.left;
      float top = layoutBounds.top;
      float right = layoutBounds.right;
      float bottom = layoutBounds.bottom;
      Iterator dataIterator = this.axisViewDataList.iterator();

      // Each axis takes its length from the side it sits on; for example, with layout bounds left
      // 0 and right 500, a left axis of length 40 gives a series area starting at x = 40.
      while(dataIterator.hasNext()) {
         AxisViewData data = (AxisViewData)dataIterator.next();
         float length = data.calculateLength();
         AxisPosition axisPosition = data.getAxis().getAxisPosition();
         switch(axisPosition) {
            case Bottom:
               bottom -= length;
               break;
            case Top:
               top += length;
               break;
            case Left:
               left += length;
               break;
            case Right:
               right -= length;
         }
      }

      this.seriesBounds = new RectF(left, top, right, bottom);
      // The plot is told the series area so other code can map data into it.
      this.plot.setSeriesBounds(this.seriesBounds);
   }

   /**
    * Each axis is placed just outside the series area on its side; a second axis on the same side
    * is stacked further out, because the running edge moves by each axis's dimension.
    */
   private void layoutAxis() {
      float left = this.seriesBounds.left;
      float top = this.seriesBounds.top;
      float right = this.seriesBounds.right;
      float bottom = this.seriesBounds.bottom;
      Iterator iterator = this.axisViewDataList.iterator();

      while(iterator.hasNext()) {
         AxisViewData data = (AxisViewData)iterator.next();
         AxisPosition axisPosition = data.getAxis().getAxisPosition();
         switch(axisPosition) {
            case Bottom:
               data.layoutCartesian(this.seriesBounds.left, bottom, this.seriesBounds.right, bottom + (float)data.getDimention());
               bottom += (float)data.getDimention();
               break;
            case Top:
               data.layoutCartesian(this.seriesBounds.left, top - (float)data.getDimention(), this.seriesBounds.right, top);
               top -= (float)data.getDimention();
               break;
            case Left:
               data.layoutCartesian(left - (float)data.getDimention(), this.seriesBounds.top, left, this.seriesBounds.bottom);
               left -= (float)data.getDimention();
               break;
            case Right:
               data.layoutCartesian(right, this.seriesBounds.top, right + (float)data.getDimention(), this.seriesBounds.bottom);
               right += (float)data.getDimention();
         }
      }

   }

   private void prepareSeriesLayoutList() {
      Iterator iterator = this.plot.getVisibleSeries().iterator();

      while(iterator.hasNext()) {
         Series series = (Series)iterator.next();
         // Each series view gets its own render context over the final series area before any
         // point layout is computed.
         series.getSeriesView().setRenderContext(new XYPlotRenderContext((XYSeriesView)series.getSeriesView(), this.seriesBounds));
      }

      iterator = this.seriesDataList.iterator();

      while(iterator.hasNext()) {
         Class xy = XYSeriesView.class;
         SeriesData data = (SeriesData)iterator.next();
         // Only series whose view is an XYSeriesView get a layout; other series data is skipped
         // here.
         if(xy.isInstance(data.getSeries().getSeriesView())) {
            XYPlotSeriesLayout layout = new XYPlotSeriesLayout(data);
            this.seriesLayoutList.add(layout);
         }
      }

   }

   private void calculateSeriesLayout() {
      Iterator iterator = this.seriesLayoutList.iterator();

      while(iterator.hasNext()) {
         XYPlotSeriesLayout layout = (XYPlotSeriesLayout)iterator.next();
         layout.calculate();
      }

   }

   private void calculateSeriesLabelsLayout() {
      Iterator iterator = this.seriesLayoutList.iterator();

      while(iterator.hasNext()) {
         SeriesLayout layout = (SeriesLayout)iterator.next();
         ChartXYSeriesLabelLayoutList labelLayoutList = new ChartXYSeriesLabelLayoutList(layout);
         this.seriesLabelLayoutLists.add(labelLayoutList);
      }

   }

   public DrawCommand createDrawCommand() {
      ContainerDrawCommand command = new ContainerDrawCommand();
      DrawColor color = this.plot.getChart().getAppearance().xyPlotAppearance().getBackColor();
      FillStyle fillStyle = this.plot.getChart().getAppearance().xyPlotAppearance().getFillStyle();
      // The background is filled only when a back color is set, the chart uses appearance colors,
      // and a fill style with a mode other than None is present.
      if(!DrawColor.isEmpty(color) && this.plot.getChart().isUseAppearanceBackColor() && fillStyle != null && fillStyle.getFillMode() != FillMode.None) {
         command.addChildCommand(fillStyle.createDrawCommand(this.seriesBounds, color, fillStyle.getColor2()));
      }

      color = this.plot.getChart().getAppearance().xyPlotAppearance().getBorderColor();
      if(!DrawColor.isEmpty(color) && this.plot.getChart().isUseAppearanceBackColor()) {
         command.addChildCommand(BorderStyle.directCreateDrawCommand(this.seriesBounds, color, 1));
      }

      Iterator dataIterator = this.axisViewDataList.iterator();

      while(dataIterator.hasNext()) {
         AxisViewData data = (AxisViewData)dataIterator.next();
         command.addChildCommand(data.createDrawCommand());
         command.addChildCommand(data.getAxis().getTitle().createDrawCommand());
      }

      // The series and labels are wrapped in a save-state command with a clip to the series area,
      // so they cannot paint over the axes and the clip stays inside this group.
      DrawCommand seriesCommand = new SaveStateDrawCommand();
      seriesCommand.addChildCommand(new ClippingDrawCommand(this.seriesBounds));
      Iterator iterator = this.seriesLayoutList.iterator();

      while(iterator.hasNext()) {
         SeriesLayout layout = (SeriesLayout)iterator.next();
         seriesCommand.addChildCommand(layout.createDrawCommand());
      }

      iterator = this.seriesLabelLayoutLists.iterator();

      while(iterator.hasNext()) {
         SeriesLabelLayoutList labelLayoutList = (SeriesLabelLayoutList)iterator.next();
         // The connectors are added before the labels, so each label is painted over its connector
         // line.
         seriesCommand.addChildCommand(labelLayoutList.createConnectorDrawCommand());
         seriesCommand.addChildCommand(labelLayoutList.createLabelDrawCommand());
      }

      command.addChildCommand(seriesCommand);
      return command;
   }

   private static class AxisViewDataCalculator {
      private TextMeasurer textMeasurer;
      private XYPlot plot;

      private AxisViewDataCalculator(TextMeasurer textMeasurer, XYPlot plot) {
         this.textMeasurer = textMeasurer;
         this.plot = plot;
      }

      public static ArrayList<AxisViewData> calculate(TextMeasurer textMeasurer, XYPlot plot) {
         return new AxisViewDataCalculator(textMeasurer, plot).calculate();
      }

      /**
       * Returns the view data in the order X axis then Y axis, which is the order calculate and
       * layoutAxis apply the axis lengths.
       */
      private ArrayList<AxisViewData> calculate() {
         Axis2D[] axes = new Axis2D[]{this.plot.getAxisX(), this.plot.getAxisY()};
         ArrayList<AxisViewData> result = new ArrayList();
         Axis2D[] axisArray = axes;
         int count = axes.length;

         for(int index = 0; index < count; ++index) {
            Axis2D axis = axisArray[index];
            result.add(new AxisViewData(this.textMeasurer, axis));
         }

         return result;
      }
   }

   private class XYPlotSeriesLayout extends SeriesLayout {
      private WholeSeiesLayout wholeSeriesLayout;

      public XYPlotSeriesLayout(SeriesData seriesData) {
         super(seriesData);
      }

      public WholeSeiesLayout wholeSeriesLayout() {
         return this.wholeSeriesLayout;
      }

      protected XYSeriesView seriesView() {
         return (XYSeriesView)this.seriesData.getSeries().getSeriesView();
      }

      /**
       * The work runs between the view's beginCalculate and endCalculate calls. Points whose view
       * returns a null layout are left out, and index advances only for layouts that were kept.
       */
      public void calculate() {
         this.seriesView().getChart().getPlot();
         SeriesView view = this.seriesData.getSeries().getSeriesView();
         view.beginCalculate();
         List actualPoints = this.seriesData.getSeries().getActualPoints();
         ArrayList layouts = new ArrayList();
         int firstIndex = -1;
         int lastIndex = 0;
         int index = 0;

        for (SeriesPoint seriesPoint : this.seriesData.getSeries().getActualPoints()){
            SeriesPointLayout layout = this.seriesView().calculateSeriesPointLayout(seriesPoint);
            if (layout != null){
                if (firstIndex == -1){
                    firstIndex = index;
                }
                int nextIndex = index+1;
                layouts.add(layout);
                lastIndex = index;
                index = nextIndex;
            }
        }

         // widen the range by one entry on each side where possible
         if(firstIndex >= 1) {
            firstIndex--;
         }

         // The inclusive range from firstIndex to endIndex is copied into this layout; firstIndex
         // stays -1 when no point produced a layout, and then nothing is added.
         int endIndex = lastIndex < layouts.size() - 1 ? lastIndex + 1 : lastIndex;
         if(firstIndex != -1) {
            for(; firstIndex <= endIndex; firstIndex++) {
               this.add((SeriesPointLayout)layouts.get(firstIndex));
            }
         }

         // The whole-series layout is computed after the point layouts are added, because it is
         // built from this layout's contents.
         this.wholeSeriesLayout = this.seriesView().calculateWholeSeriesLayout(this);
         view.endCalculate();
      }

      public DrawCommand createDrawCommand() {
         ContainerDrawCommand command = new ContainerDrawCommand();
         // The whole-series shape is drawn before the individual points, so the points appear on
         // top of it.
         if(this.wholeSeriesLayout != null) {
            command.addChildCommand(this.baseSeriesView().createWholeSeriesDrawCommand(this.wholeSeriesLayout()));
         }

         Iterator iterator = this.iterator();

         while(iterator.hasNext()) {
            SeriesPointLayout layout = (SeriesPointLayout)iterator.next();
            DrawOptions drawOptions = layout.seriesPoint().getPointData().getDrawOptions();
            command.addChildCommand(this.baseSeriesView().createSereisPointDrawCommand(layout, drawOptions));
         }

         return command;
      }
   }

   private class ChartXYSeriesLabelLayoutList extends SeriesLabelLayoutList {
      public ChartXYSeriesLabelLayoutList(SeriesLayout seriesLayout) {
         super(seriesLayout);
      }
   }
}
