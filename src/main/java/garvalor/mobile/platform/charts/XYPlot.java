/*
 * Keeps the settings and cached geometry of a two-axis chart plot: the primary and secondary X and
 * Y axes, rotation, bar point width and horizontal scrolling. computeAxisRange scans the chart's
 * data series and gives each axis the min and max of the series bound to it.
 * updateSeriesDiagramInteraction rebinds any series whose axes are missing or foreign back to this
 * plot's primary axes. Visual series bounds, side-by-side items and minimum X distance are built
 * lazily, and refresh clears them so the next read rebuilds them from current data.
 * calculateViewData hands the plot to XYPlotViewData for layout.
 */
package garvalor.mobile.platform.charts;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.axes.Axis2D;
import garvalor.mobile.platform.charts.axes.AxisX;
import garvalor.mobile.platform.charts.axes.AxisY;
import garvalor.mobile.platform.charts.axes.IAxis;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SideBySideItem;
import garvalor.mobile.platform.charts.internal.XYPlotViewData;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class XYPlot extends ChartPlot implements IXYPlot {
    /**
     * Axes related fields
     */
    private AxisX axisX = new AxisX(this);
    private AxisY axisY = new AxisY(this);
    /**
     * Secondary axes count as valid series targets in updateSeriesInteractionWithSeries and get
     * ranges in computeAxisRange.
     */
    private ArrayList<Axis2D> actualSecondaryAxesX = new ArrayList<Axis2D>();
    private ArrayList<Axis2D> actualSecondaryAxesY = new ArrayList<Axis2D>();
    /**
     * Rotated related fields
     */
    private boolean rotated;
    /**
     * PointWidth related fields
     */
    private int _pointWidth;
    /**
     * Scrolling related fields
     */
    private int scrollOffset;
    private boolean enableScrolling;
    /**
     * Cache fields
     */
    private RectF visualSeriesBounds;
    /**
     * Lazily built caches; refresh sets all three to null so they are rebuilt after data or layout
     * changes.
     */
    private ArrayList<SideBySideItem> sbsItems;
    private Double minXDistance;

    public XYPlot() {
        // The default bar width depends on device class: 45 on a pad, 30 elsewhere.
        if (CommonUtils.isPad()) {
            _pointWidth = 45;
        } else {
            _pointWidth = 30;
        }
    }

    @Override
    protected ChartElement createObjectForClone() {
        return new XYPlot();
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public boolean isRotated() {
        return rotated;
    }
    
    /**
     * 默认宽度在平板上为45，其他设备为30
     * 
     * @return 条形的宽度
     */
    public int getPointWidth() {
    	return _pointWidth;
    }
    
    public void setPointWidth(int width) {
    	this._pointWidth = width;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        // Offsets are dropped while scrolling is off, and an unchanged value skips the mapping
        // update; only the X axis mapping scrolls.
        if (!enableScrolling) {
            return;
        }
        if (this.scrollOffset == scrollOffset) {
            return;
        }
        this.scrollOffset = scrollOffset;
        axisX.getAxisMapping().setScrollOffset(scrollOffset);
    }

    public AxisX getAxisX() {
        return axisX;
    }

    public AxisY getAxisY() {
        return axisY;
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    public boolean isVisiblePoint(PointF point) {
        // The point is passed as a zero-size rectangle, and Android's intersects uses strict
        // comparisons, so a point lying exactly on the bounds edge is not visible.
        return seriesBounds.intersects(point.x, point.y, point.x, point.y);
    }

    public boolean isVisibleRect(RectF rect) {
        RectF r = new RectF(rect);
        return seriesBounds.intersects(r.left, r.top,
                r.right, r.bottom);
    }

    public RectF getVisualSeriesBounds() {
        // Without scrolling, the live seriesBounds object itself is returned, not a copy.
        if (!enableScrolling) {
            return seriesBounds;
        }
        if (this.visualSeriesBounds != null) {
            return this.visualSeriesBounds;
        }
        // Each argument slot takes pointWidth pixels, with a 4-pixel gap between neighbouring
        // slots.
        int pointWidth = getPointWidth();
        int gapWidth = 0;

        int argument_count = primarySeries.getActualPoints().size();
        if (argument_count > 1) {
            gapWidth = (argument_count - 1) * 4;
        }
        // Side-by-side views widen every argument slot by the number of unstacked side-by-side
        // series. The count starts at 0, so the result equals the number of matching visible
        // series. With 2 such series and 10 points, the slot count is 20.
        if (primarySeries.getSeriesView().isSideBySide()) {
            int sideBySide_count = 0;
            for (Series series : this.visibleSeries) {
                if (series.getSeriesView().isSideBySide()
                        && !series.getSeriesView().isStacked()) {
                    sideBySide_count++;
                }
            }
            argument_count *= sideBySide_count != 0 ? sideBySide_count : 1;
        }
        // With 10 points, width 30 and no side-by-side series: 10*30 + 9*4 = 336; if the series
        // bounds are only 320 wide, the content extends to 336 and can be scrolled.
        int totalWidth = argument_count * pointWidth + gapWidth;
        RectF result = new RectF(this.seriesBounds);
        // The scrollable length runs along X normally, or along Y when the plot is rotated; it
        // never shrinks below the current bounds.
        if (!isRotated()) {
            result.right = result.left
                    + Math.max(totalWidth, this.seriesBounds.width());
        } else {
            result.bottom = result.top
                    + Math.max(totalWidth, this.seriesBounds.height());
        }
        this.visualSeriesBounds = new RectF(result);
        return this.visualSeriesBounds;
    }

    public ArrayList<SideBySideItem> getSbsItems() {
        if (this.sbsItems == null) {
            this.sbsItems = new ArrayList<SideBySideItem>();

            // Adding an item only when contains is false leaves one entry per distinct
            // SideBySideItem, as decided by its equality.
            for (Series series : this.getVisibleSeries()) {
                if (series.getSeriesView().isSideBySide()) {
                    SideBySideItem item = new SideBySideItem(series);
                    if (!this.sbsItems.contains(item)) {
                        this.sbsItems.add(item);
                    }
                }
            }
        }
        // Callers get a copy, so changing the returned list leaves the cache intact.
        return new ArrayList<SideBySideItem>(this.sbsItems);
    }

    public double getMinXDistance() {
        if (this.minXDistance == null) {
            // Set to 1 on first read and kept until refresh.
            this.minXDistance = 1d;
        }
        return this.minXDistance;
    }

    public void computeAxisRange() {
        List<IAxis> axes = new ArrayList<IAxis>();
        axes.add(axisX);
        axes.add(axisY);
        axes.addAll(actualSecondaryAxesX);
        axes.addAll(actualSecondaryAxesY);
        // Series match an axis by reference equality, checking the X binding before the Y binding.
        for (IAxis axis : axes) {
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;
            DoubleRange range = null;
            for (Series series : getChart().getDataSeries()) {
                if (!(series.getSeriesView() instanceof XYSeriesView)) {
                    continue;
                }
                IXYSeriesView view = (IXYSeriesView) series.getSeriesView();
                if (view.getAxisX() == axis) {
                    range = series.getXRange();
                } else if (view.getAxisY() == axis) {
                    range = series.getYRange();
                }
                if (range == null) {
                    continue;
                }
                if (max < range.max) {
                    max = range.max;
                }
                if (min > range.min) {
                    min = range.min;
                }
            }
            // min above max means no series contributed a range, so the axis falls back to 0..1;
            // equal bounds are widened, for example 5..5 becomes 4.5..5.5, so the mapping never
            // gets a zero-width range.
            if (min > max) {
                min = 0;
                max = 1;
            } else if (min == max) {
                min -= 0.5;
                max += 0.5;
            }
            axis.getAxisMapping().computeRange(min, max);
        }
    }

    @Override
    protected void updateSeriesDiagramInteraction() {
        super.updateSeriesDiagramInteraction();
        for (Series series : getChart().getDataSeries()) {
            updateSeriesInteractionWithSeries(series);
        }
    }

    private void updateSeriesInteractionWithSeries(Series series) {
        XYSeriesView view = (XYSeriesView) series.getSeriesView();
        if (view == null) {
            return;
        }
        AxisX seriesAxisX = view.getAxisX();
        AxisY seriesAxisY = view.getAxisY();

        // A series keeps its axis only if it is the primary axis or one of this plot's secondary
        // axes; otherwise it is moved to the primary axis.
        if (seriesAxisX == null
                || (seriesAxisX != axisX && !actualSecondaryAxesX
                        .contains(seriesAxisX))) {
            view.setAxisX(axisX);
        }
        if (seriesAxisY == null
                || (seriesAxisY != axisY && !actualSecondaryAxesY
                        .contains(seriesAxisY))) {
            view.setAxisY(axisY);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        this.minXDistance = null;
        this.sbsItems = null;
        this.visualSeriesBounds = null;
        this.minXDistance = null;
    }

    @Override
    public PlotViewData calculateViewData(TextMeasurer textMeasurer,
            RectF viewport, ArrayList<SeriesData> series) {
        return new XYPlotViewData(textMeasurer, this, viewport, series);
    }
}
