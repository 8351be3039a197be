/*
 * Maps argument and value coordinates of one XY series to screen points, swapping the two before
 * calling the shared plot transform whenever the plot is rotated. With rotation on, the argument
 * is passed in the transform's value slot and the value in its argument slot, so the same series
 * data can be drawn on a horizontal or vertical layout.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;

public final class XYPlotRenderContext extends XYPlotRenderContextBase {
   public XYPlotRenderContext(XYSeriesView xySeriesView, RectF bounds) {
      super(xySeriesView.getSeries(), bounds);
   }

   public boolean isRotated() {
      // Read on every call rather than stored, so each point mapping reflects the plot's current
      // rotation.
      return ((XYPlot)this.xyPlot).isRotated();
   }

   public PointF getPoint(double argValue, double valValue) {
      return this.isRotated()?this.transform.getPoint(valValue, argValue):this.transform.getPoint(argValue, valValue);
   }

   public PointF getAbsolutedPoint(double argValue, double valValue) {
      return this.isRotated()?this.transform.getAbsolutePoint(valValue, argValue):this.transform.getAbsolutePoint(argValue, valValue);
   }

   public PointF getAbsolutedPointForXValue(double argValue, double valValue) {
      return this.isRotated()?this.transform.getAbsolutePointForXValue(valValue, argValue):this.transform.getAbsolutePointForXValue(argValue, valValue);
   }

   public PointF getAbsolutedPointForYValue(double argValue, double valValue) {
      return this.isRotated()?this.transform.getAbsolutePointForYValue(valValue, argValue):this.transform.getAbsolutePointForYValue(argValue, valValue);
   }
}
