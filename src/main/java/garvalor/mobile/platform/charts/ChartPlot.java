/*
 * Serves as the base for plot types and keeps the hit regions, padding, series bounds, visible
 * series and primary series of one chart. updateSeriesDiagramInteraction clears the regions and
 * each series' state, then refresh rebuilds the visible series from the chart's series collection.
 * Subclasses supply the visual series bounds and the view data, and hitTest scans the region map.
 */
package garvalor.mobile.platform.charts;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.Series;

public abstract class ChartPlot extends ChartElement {
    /**
     * Maps each hit rectangle to the object it stands for; hitTest reads the map and
     * updateSeriesDiagramInteraction empties it. RectF keys are compared by value, so a key that
     * is changed after it is inserted may not be found again.
     */
    protected HashMap<RectF, Object> regions;

    public HashMap<RectF, Object> getRegions() {
        return regions;
    }

    protected Padding padding;

    public Padding getPadding() {
        return padding;
    }

    protected RectF seriesBounds;

    public RectF getSeriesBounds() {
        return seriesBounds;
    }

    public void setSeriesBounds(RectF bounds) {
        seriesBounds = bounds;
    }

    protected ArrayList<Series> visibleSeries;

    public ArrayList<Series> getVisibleSeries() {
        return visibleSeries;
    }

    protected Series primarySeries;

    public Series primarySeries() {
        return primarySeries;
    }

    /**
     * Always returns true here, as does isVisibleRect.
     */
    public boolean isVisiblePoint(PointF pt) {
        return true;
    }

    public boolean isVisibleRect(RectF rect) {
        return true;
    }

    /**
     * The owner is set to the ChartControl by ChartControl.getPlot.
     */
    public ChartControl getChart() {
        return (ChartControl) getOwner();
    }

    protected ChartPlot() {
        padding = new Padding();
        regions = new HashMap<RectF, Object>();
        visibleSeries = new ArrayList<Series>();
    }

    public abstract RectF getVisualSeriesBounds();

    /**
     * getChart() must not be null here, because it is used before the null check in refresh; the
     * regions and the series are cleared before the visible series are rebuilt.
     */
    protected void updateSeriesDiagramInteraction() {
        regions.clear();
        for (Series series : getChart().getDataSeries())
            series.clear();
        refresh();
    }

    protected void refresh() {
        visibleSeries.clear();
        if (getChart() == null)
            return;
        // The first series becomes primary and is always visible.
        primarySeries = null;
        for (Series series : getChart().getDataSeries()) {
            if (primarySeries == null)
                primarySeries = series;
            else {
                // Compatibility is checked in both directions; with series A, B and C where B is
                // incompatible with A, the visible series are A and C.
                if (!primarySeries.getSeriesView().isCompatible(series.getSeriesView()) ||
                        !series.getSeriesView().isCompatible(primarySeries.getSeriesView()))
                    continue;
            }
            visibleSeries.add(series);
        }
    }

    public abstract PlotViewData calculateViewData(TextMeasurer textMeasurer,
                                                   RectF clientBounds, ArrayList<SeriesData> seriesData);

    /**
     * The text measurer is not used by this default, which leaves the work to the series.
     */
    public SeriesData createSeriesData(TextMeasurer textMeasurer, Series series) {
        return series.createSeriesData();
    }

    public ArrayList<HitTestItem> hitTest(float x, float y) {
        ArrayList<HitTestItem> list = new ArrayList<HitTestItem>();
        // Float.MAX_VALUE on one axis means only the other axis is tested
        for (RectF key : regions.keySet()) {
            if (x == Float.MAX_VALUE) {
                if (y < key.top || y > key.bottom) continue;
            } else if (y == Float.MAX_VALUE) {
                if (x < key.left || x > key.right) continue;
            } else if (!key.contains(x, y)) continue;
            // Each result holds a copy of the key, so changing a returned rectangle leaves the map
            // key unchanged.
            list.add(new HitTestItem(new RectF(key), regions.get(key)));
        }
        return list;
    }
}
