/*
 * Carries the drawing context for one series: its bounds, plot, chart, and a hit-test flag read
 * once at construction. The visibility checks test shapes against the bounds. The region methods
 * record a bounds-to-object entry in the plot's regions only when hit testing was enabled then.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.Path;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class RenderContext {
    protected Series series;
    protected RectF bounds;
    protected ChartPlot plot;
    protected ChartControl chart;
    protected boolean isRegionEnabled;

    RenderContext(Series series, RectF bounds) {
        this.series = series;
        this.bounds = bounds;
        plot = series.getChart().getPlot();
        chart = series.getChart();
        // A null chart leaves regions disabled; the flag is not re-read later.
        isRegionEnabled = chart != null ? chart.isHitTestEnabled() : false;
    }

    public boolean isVisible(int leftValue, int topValue, int rightValue, int bottomValue) {
        // This is true when the rectangle overlaps the bounds.
        return bounds.intersects(leftValue, topValue, rightValue, bottomValue);
    }

    public boolean isVisible(int xValue, int yValue) {
        return bounds.contains(xValue, yValue);
    }

    public void addRegionWithRect(RectF bounds, Object obj) {
        if (isRegionEnabled) {
            plot.getRegions().put(bounds, obj);
        }
    }

    public boolean isRegionEnabled() {
        return isRegionEnabled;
    }

    public void addRegionWithPath(Path path, SeriesPoint obj) {
        RectF bounds = new RectF();
        // With exact set to false, the path's bounds come from its control points and can be
        // larger than the drawn curve.
        path.computeBounds(bounds, false);
        addRegionWithRect(bounds, obj);
    }
}
