/*
 * RadarPlotRenderContext builds the base render context from the radar view's series and bounds.
 * getPoint delegates to the transform held by that base context.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.seriesview.RadarSeriesViewBase;

public class RadarPlotRenderContext extends XYPlotRenderContextBase {

    public RadarPlotRenderContext(RadarSeriesViewBase view, RectF bounds) {
        super(view.getSeries(), bounds);
    }

    public PointF getPoint(double xValue, double yValue) {
        return transform.getPoint(xValue, yValue);
    }
}
