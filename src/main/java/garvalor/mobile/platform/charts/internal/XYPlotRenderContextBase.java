/*
 * Holds the per-series render state for an XY plot, which is its plot, axes and coordinate
 * transform, and computes two stacking and grouping values. getSideBySideOffset gives the
 * argument-axis slice a series occupies when several series share one argument, and
 * getStackedValue sums the same-argument values of earlier stacked series in the same group.
 * getRect turns two data-space corners into a normalized screen rectangle through the subclass's
 * getPoint.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import garvalor.mobile.platform.charts.IXYPlot;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.axes.IAxis;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;

public abstract class XYPlotRenderContextBase extends RenderContext {
   /**
    * Initialized from the plot field that the RenderContext constructor sets, so it is assigned
    * before this class's constructor body runs.
    */
   protected IXYPlot xyPlot = (IXYPlot)this.plot;
   protected IAxis xAxis;
   protected IAxis yAxis;
   protected PlotTransform transform;
   protected DoubleRange sbsInfo;

   protected XYPlotRenderContextBase(Series series, RectF bounds) {
      super(series, bounds);
      this.xAxis = this.xyPlot.getAxisX();
      this.yAxis = this.xyPlot.getAxisY();
      this.transform = PlotTransform.create(series);
   }

   public abstract PointF getPoint(double argValue, double valValue);

   public DoubleRange getSideBySideOffset() {
      // The side-by-side offset is computed once per context and cached.
      if(this.sbsInfo == null) {
         this.sbsInfo = getSideBySideOffset(this.series);
      }

      return this.sbsInfo;
   }

   public float getStackedValue(SeriesPoint seriesPoint, int valueDepth, boolean skipSection) {
      return getStackedValue(this.series, seriesPoint, valueDepth, skipSection);
   }

   public RectF getRect(double xStart, double yStart, double xEnd, double yEnd) {
      RectF rect = new RectF();
      PointF startPoint = this.getPoint(xStart, yStart);
      PointF endPoint = this.getPoint(xEnd, yEnd);
      // The corners are swapped as needed so that left <= right and top <= bottom, whichever way
      // the axes or the rotation flip the mapped points.
      if(startPoint.x > endPoint.x) {
         rect.left = endPoint.x;
         rect.right = startPoint.x;
      } else {
         rect.left = startPoint.x;
         rect.right = endPoint.x;
      }

      if(startPoint.y > endPoint.y) {
         rect.top = endPoint.y;
         rect.bottom = startPoint.y;
      } else {
         rect.top = startPoint.y;
         rect.bottom = endPoint.y;
      }

      return rect;
   }

   /**
    * Splits the central 0.8 of a unit span into equal slots, one per side-by-side series, then
    * scales by the plot's minimum X spacing. For example, with 2 items and this series at index 1,
    * width 0.4 gives start 0.0 and end 0.4, and a min distance of 2 yields (0.0, 0.8). A series
    * that is not side-by-side uses the whole range -0.4 to 0.4.
    */
   public static DoubleRange getSideBySideOffset(Series series) {
      XYPlot plot = (XYPlot)series.getChart().getPlot();
      boolean sideBySide = ((IXYSeriesView)series.getSeriesView()).isSideBySide();
      double start = -0.4D;
      double end = 0.4D;
      double width;
      if(sideBySide) {
         ArrayList sbsItems = plot.getSbsItems();
         width = 0.8D / (double)sbsItems.size();
         start = -0.4D + (double)sbsItems.indexOf(new SideBySideItem(series)) * width;
         end = start + width;
      }

      width = plot.getMinXDistance();
      // When the minimum distance is still Double.MAX_VALUE, the unit spacing 1.0 is used for
      // scaling instead.
      if(width == 1.7976931348623157E308D) {
         width = 1.0D;
      }

      return new DoubleRange(width * start, width * end);
   }

   /**
    * Walks the chart's data series in order until it reaches this series, so only series listed
    * before it contribute. Each contributing series must be stacked and in the same non-null stack
    * group, and only its first point with an equal argument counts.
    */
   public static float getStackedValue(Series series, SeriesPoint seriesPoint, int valueDepth, boolean includeOwnValue) {
      String argument = seriesPoint.getArgument();
      double value = seriesPoint.valueAt(valueDepth);
      float result = includeOwnValue?0.0F + (float)value:0.0F;
      float stackedSum = 0.0F;
      String stackGroup = series.getStackGroup();
      Iterator seriesIterator = series.getChart().getDataSeries().iterator();

      while(seriesIterator.hasNext()) {
         Series otherSeries = (Series)seriesIterator.next();
         if(series.equals(otherSeries)) {
            // When this series is reached, its own value (if includeOwnValue is set) is returned
            // plus the sum of the earlier stacked values.
            return result + stackedSum;
         }

         String otherStackGroup = otherSeries.getStackGroup();
         if(((IXYSeriesView)otherSeries.getSeriesView()).isStacked() && otherStackGroup != null && otherStackGroup.equals(stackGroup)) {
            Iterator pointIterator = otherSeries.getActualPoints().iterator();

            while(pointIterator.hasNext()) {
               SeriesPoint otherPoint = (SeriesPoint)pointIterator.next();
               if(argument.compareTo(otherPoint.getArgument()) == 0) {
                  double otherValue = otherPoint.valueAt(valueDepth);
                  // only values with the same sign are stacked together
                  if(value >= 0.0D && otherValue >= 0.0D) {
                     stackedSum = (float)((double)stackedSum + otherValue);
                  } else if(value < 0.0D && otherValue < 0.0D) {
                     stackedSum = (float)((double)stackedSum + otherValue);
                  }
                  break;
               }
            }
         }
      }

      return result + (float)0.0D;
   }
}
