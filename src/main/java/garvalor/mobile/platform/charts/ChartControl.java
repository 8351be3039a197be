/*
 * Acts as the root chart element: it owns the titles, the series collection, the legend, the
 * palette and the appearance, and builds its plot from the plot type of the first series. Drawing
 * goes through createDrawCommand, which copies the bounds, refreshes the plot's series state and
 * lets ChartViewData build the draw command. Hit testing asks the plot for its regions, and
 * Float.MAX_VALUE on one coordinate means only the other axis is tested. The highlight list is the
 * state that setPointHighlighting changes and isHitObject reads, and custom-draw events go to the
 * host view only when one was given.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.appearance.AppearanceRepository;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.Palette;
import garvalor.mobile.platform.charts.appearance.PaletteRepository;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.ChartViewData;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesCollection;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public final class ChartControl extends ChartElement {

    /**
     * Starts from the repository defaults for palette and appearance, with an empty highlight list
     * and the appearance background color turned on.
     */
    public ChartControl(IHostView hostView) {
        super(null);
        this._hostView = hostView;
        this.titles = new ChartTitleCollection(this);
        this.dataSeries = new SeriesCollection(this);
        this.palette = PaletteRepository.getDefaultPalette();
        this.appearance = AppearanceRepository.getDefaultAppearance();
        this.legend = new Legend(this);
        this.highlightPoints = new ArrayList<SeriesPoint>();
        this.useAppearanceBackColor = true;
    }

    private int elementSpacing = 5;

    public int getElementSpacing() {
        return elementSpacing;
    }

    public void setElementSpacing(int value) {
        elementSpacing = value;
    }

    private boolean isHitTestEnabled;

    public boolean isHitTestEnabled() {
        return isHitTestEnabled;
    }

    public void setHitTestEnabled(boolean value) {
        isHitTestEnabled = value;
    }

    private ChartTitleCollection titles;

    public ChartTitleCollection getTitles() {
        return titles;
    }

    private SeriesCollection dataSeries;

    public SeriesCollection getDataSeries() {
        return dataSeries;
    }

    private ChartPlot plot = null;

    /**
     * The cached plot is kept only while it is still an instance of the first series' plot type;
     * if series 0 switches from type A to type B, the next call drops the A instance and builds a
     * B one. An empty or null collection clears the cache.
     */
    public ChartPlot getPlot() {
        if (dataSeries == null || dataSeries.size() == 0) {
            plot = null;
            return null;
        }
        Series series = dataSeries.get(0);
        if (series.getPlotType() != null) {
            if (plot == null || !series.getPlotType().isInstance(plot)) {
                plot = null;
                try {
                    // Needs an accessible no-argument constructor, and the class must be a
                    // ChartPlot; any reflective or cast failure is caught and rethrown wrapped in
                    // a RuntimeException.
                    plot = (ChartPlot) series.getPlotType().newInstance();
                    // The owner must be set first, because updateSeriesDiagramInteraction reaches
                    // the series through getChart(), which casts the owner.
                    plot.setOwner(this);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Runs only for a newly built plot; a cached plot is refreshed before drawing by
                // updatePlot in createDrawCommand.
                plot.updateSeriesDiagramInteraction();
            }
        } else
            plot = null;
        return plot;
    }

    private IHostView _hostView;

    public IHostView getHostView() {
        return _hostView;
    }

    private MainAppearance appearance;

    public MainAppearance getAppearance() {
        return appearance;
    }

    private boolean useAppearanceBackColor;

    public boolean isUseAppearanceBackColor() {
        return useAppearanceBackColor;
    }

    public void setUseAppearanceBackColor(boolean useAppearanceBackColor) {
        this.useAppearanceBackColor = useAppearanceBackColor;
    }

    private Palette palette;

    public Palette getPalette() {
        return palette;
    }

    public String getPaletteName() {
        return getPalette().getName();
    }

    /**
     * The value must not be null, since equals is called on it; an unchanged name skips the
     * repository lookup.
     */
    public void setPaletteName(String value) {
        if (value.equals(getPaletteName()))
            return;
        palette = PaletteRepository.getPalette(value);
    }

    public String getAppearanceName() {
        return getAppearance().getName();
    }

    public void setAppearanceName(String value) {
        if (value.equals(getAppearanceName()))
            return;
        appearance = AppearanceRepository.getAppearance(value);
    }

    private Legend legend;

    public Legend getLegend() {
        return legend;
    }

    private void updatePlot(RectF clientBounds) {
        // The bounds argument is not used; createDrawCommand calls this only when there is a plot.
        getPlot().updateSeriesDiagramInteraction();
    }

    @Override
    protected ChartElement createObjectForClone() {
        // Only the host view is handed over; the new control starts from the constructor defaults.
        return new ChartControl(_hostView);
    }

    public DrawCommand createDrawCommand(RectF clientBounds) {
        // The rectangle is copied, so later steps never change the caller's rectangle.
        clientBounds = new RectF(clientBounds);
        // Without a plot, that is with no series or when the first series has no plot type,
        // there is nothing to draw.
        if (getPlot() == null) return null;
        // Clears the plot's regions and each series' state, then recomputes the visible series
        // before any view data is built.
        updatePlot(clientBounds);
        ChartViewData chartViewData = ChartViewData.create(this, clientBounds);
        // ChartViewData.create can return null, and then there is no draw command.
        if (chartViewData == null) return null;
        return chartViewData.createDrawCommand();
    }

    public void onCustomDrawSeriesPoint(
            CustomDrawSeriesPointEventArgs args) {
        // With no host view the event is dropped.
        if (_hostView != null)
            _hostView.customDrawSeriesPoint(args);
    }

    public void onCustomDrawSeries(CustomDrawSeriesEventArgs e) {
        if (_hostView != null)
            _hostView.customDrawSeries(e);
    }

    /**
     * Only SeriesPoint objects can count as hit, and only while they are in the highlight list,
     * matched with equals.
     */
    public boolean isHitObject(Object obj) {
        if (obj != null && SeriesPoint.class.isInstance(obj)) {
            return highlightPoints.contains(obj);
        }
        return false;
    }

    private int samplePointCount = 5;
    private ArrayList<SeriesPoint> highlightPoints;
    /**
     * Set by createSamplePoints and cleared by clearSamplePoints.
     */
    private boolean useSamplePoints;

    public int getSamplePointCount() {
        return samplePointCount;
    }

    public void setSamplePointCount(int samplePointCount) {
        this.samplePointCount = samplePointCount;
    }

    public boolean isUseSamplePoints() {
        return useSamplePoints;
    }

    /**
     * The flag is set before each series generates its sample points.
     */
    public void createSamplePoints() {
        useSamplePoints = true;
        for (Series item : dataSeries) {
            item.generateSamplePoints();
        }
    }

    public void clearSamplePoints() {
        useSamplePoints = false;
        for (Series item : dataSeries) {
            item.clearSamplePoints();
        }
    }


    public void removeAllPointHighlighting() {
        highlightPoints.clear();
    }

    /**
     * Selecting adds a point only once, so there are no duplicates; deselecting removes one
     * occurrence, and deselecting a point that is not in the list does nothing.
     */
    public void setPointHighlighting(SeriesPoint point, boolean doSelect) {
        if (doSelect && !highlightPoints.contains(point)) {
            highlightPoints.add(point);
        } else if (!doSelect) {
            highlightPoints.remove(point);
        }
    }

    /**
     * A null series accepts points of any series. With both coordinates given, the point whose
     * rectangle center is nearest by straight-line distance wins; with y set to Float.MAX_VALUE
     * only horizontal distance counts, and with x set to it only vertical distance. For example,
     * with x=10 and centers at 4 and then 12, the point at 4 is taken first (distance 6) and is
     * replaced by the point at 12 (distance 2). The result is null when nothing matches.
     */
    public SeriesPoint bestMatchPointInSeries(Series series, float x, float y) {
        HitTestItem[] hitTestResult = hitTest(x, y);
        SeriesPoint bestPoint = null;
        float bestInfo = Float.MAX_VALUE;
        // center of the best point so far
        float lastX = Float.MAX_VALUE;
        float lastY = Float.MAX_VALUE;
        for (HitTestItem item : hitTestResult) {
            if (SeriesPoint.class.isInstance(item.getItem())) {
                if (series == null || ((SeriesPoint) item.getItem()).getOwner() == series) {
                    float pointx = item.getRect().centerX();
                    float pointy = item.getRect().centerY();
                    // Float.MAX_VALUE in lastX marks that no candidate has been taken yet, so the
                    // first match always seeds the search.
                    if (lastX == Float.MAX_VALUE) {
                        bestPoint = (SeriesPoint) item.getItem();
                        bestInfo = (float) getDistance(x, y, pointx, pointy);
                        lastX = pointx;
                        lastY = pointy;
                    } else if (y == Float.MAX_VALUE) {
                        if (Math.abs(x - lastX) > Math.abs(x - pointx)) {
                            bestPoint = (SeriesPoint) item.getItem();
                            lastX = pointx;
                            lastY = pointy;
                        }
                    } else if (x == Float.MAX_VALUE) {
                        if (Math.abs(y - lastY) > Math.abs(y - pointy)) {
                            bestPoint = (SeriesPoint) item.getItem();
                            lastX = pointx;
                            lastY = pointy;
                        }
                    } else {
                        // Straight-line mode compares against bestInfo, the smallest distance
                        // found so far.
                        float info = (float) getDistance(x, y, pointx, pointy);
                        if (info < bestInfo) {
                            bestPoint = (SeriesPoint) item.getItem();
                            bestInfo = info;
                        }
                    }
                }
            }
        }
        return bestPoint;
    }

    /**
     * Returns the Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    private double getDistance(float x1, float y1, float x2, float y2) {
        double catetusX = Math.abs(x2 - x1);
        double catetusY = Math.abs(y2 - y1);
        return Math.sqrt(catetusX * catetusX + catetusY * catetusY);
    }

    /**
     * Float.MAX_VALUE for y makes the plot test only the x range of each region.
     */
    public HitTestItem[] hitTestX(float x) {
        return hitTest(x, Float.MAX_VALUE);
    }

    public HitTestItem[] hitTestY(float y) {
        return hitTest(Float.MAX_VALUE, y);
    }

    public HitTestItem[] hitTest(float x, float y) {
        ArrayList<HitTestItem> list = new ArrayList<HitTestItem>();
        // Without a plot, that is with no series or when the first series has no plot type,
        // nothing is hit.
        ChartPlot currentPlot = getPlot();
        if (currentPlot != null)
            list.addAll(currentPlot.hitTest(x, y));
        // Always returns an array, which is empty when nothing is hit.
        return list.toArray(new HitTestItem[list.size()]);
    }
}
