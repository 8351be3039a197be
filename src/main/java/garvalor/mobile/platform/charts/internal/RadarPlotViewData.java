/*
 * Builds the layout and draw commands for a circular radar plot. The constructor runs a fixed
 * sequence. It sizes a square series area centered in the plot bounds and lays out the polar X
 * axis and the radial Y axis around it. It then gives each visible series a render context and
 * computes point and label layouts for each series whose view is a radar view. createDrawCommand
 * later reads only these stored layouts, stacking an optional circular background, both axes, the
 * series, and then label connectors and labels.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.RadarPlot;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.axes.AxisPosition;
import garvalor.mobile.platform.charts.axes.RadarAxisXViewData;
import garvalor.mobile.platform.charts.axes.RadarAxisYViewData;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.PathDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.RadarSeriesViewBase;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayoutList;
import garvalor.mobile.platform.charts.seriesview.SeriesLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesPointLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.WholeSeiesLayout;

public class RadarPlotViewData extends PlotViewData {
    private RectF seriesBounds;
    private RadarPlot radarPlot;
    private ArrayList<RadarPlotSeriesLayout> seriesLayoutList;
    private ArrayList<SeriesLabelLayoutList> seriesLabelLayoutLists;
    private RadarAxisXViewData axisXViewData;
    private RadarAxisYViewData axisYViewData;

    public RadarPlotViewData(TextMeasurer measurer, RadarPlot plot,
                             RectF plotBounds, ArrayList<SeriesData> seriesDataList) {
        super(measurer, plot, plotBounds, seriesDataList);
        this.radarPlot = plot;
        seriesLayoutList = new ArrayList<RadarPlotSeriesLayout>();
        seriesLabelLayoutLists = new ArrayList<SeriesLabelLayoutList>();
        this.axisXViewData = new RadarAxisXViewData(measurer, plot.getAxisX());
        this.axisYViewData = new RadarAxisYViewData(measurer, plot.getAxisY());
        // The order matters: calculate sets seriesBounds, which prepareSeriesLayoutList hands to
        // each render context, and label layouts are built from finished series layouts, so they
        // run last.
        calculate();
        prepareSeriesLayoutList();
        calculateSeriesLayout();
        calculateSeriesLabelsLayout();
    }

    private void calculate() {
        int width = (int) bounds.width();
        int height = (int) bounds.height();

        int widthHalf = width / 2;
        int heightHalf = height / 2;
        int centerX = (int) bounds.left + widthHalf;
        int centerY = (int) bounds.top + heightHalf;

        // The default radius is the smaller half-extent, so the circle fits the bounds; for
        // example, a 300x200 area gives a center offset of (150,100) and a radius of 100. Integer
        // division truncates odd sizes.
        int radius = Math.min(widthHalf, heightHalf);

        // When the X axis is shown, its polar measurement of the full width and height replaces
        // the default radius.
        if (radarPlot.getAxisX().isVisible()) {
            radius = (int) this.axisXViewData.measurePolar(width, height);
        }
        this.axisYViewData.measureCartesian(widthHalf, heightHalf);


        // This is the square that bounds the circle, and it is shared with the plot through
        // setSeriesBounds.
        seriesBounds = new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);
        plot.setSeriesBounds(seriesBounds);

        layoutAxis();
    }

    private void layoutAxis() {
        float left = seriesBounds.left;
        float top = seriesBounds.top;
        float right = seriesBounds.right;
        float bottom = seriesBounds.bottom;
        // This recomputes the center in floats from seriesBounds; it matches the integer center
        // from calculate because the square is symmetric about it.
        float halfWidth = (right - left) / 2;
        float halfHeight = (bottom - top) / 2;
        float centerX = left + halfWidth;
        float centerY = top + halfHeight;

        if (radarPlot.getAxisX().isVisible()) {
            this.axisXViewData.layoutPolar(left, top, right, bottom);
        }

        // The Y axis starts at the center and extends along the side given by its position
        AxisPosition axisPosition = this.axisYViewData.getAxis().getAxisPosition();
        // Left and Right run the axis upward from the center for half the circle, with a band
        // getDimention wide on that side. Top and Bottom run it rightward, with the band above or
        // below. A position with no case leaves the Y axis without a layout.
        switch (axisPosition) {
            case Left:
                this.axisYViewData.layoutCartesian(centerX - this.axisYViewData.getDimention(), centerY - halfHeight, centerX, centerY);
                break;
            case Top:
                this.axisYViewData.layoutCartesian(centerX, centerY - this.axisYViewData.getDimention(), centerX + halfWidth, centerY);
                break;
            case Right:
                this.axisYViewData.layoutCartesian(centerX, centerY - halfHeight, centerX + this.axisYViewData.getDimention(), centerY);
                break;
            case Bottom:
                this.axisYViewData.layoutCartesian(centerX, centerY, centerX + halfWidth, centerY + this.axisYViewData.getDimention());
                break;
        }
    }

    private void prepareSeriesLayoutList() {
        // Each visible series' view is cast to RadarSeriesViewBase without a check, so every
        // visible series must use a radar view here.
        for (Series aSeries : this.plot.getVisibleSeries()) {
            aSeries.getSeriesView().setRenderContext(new RadarPlotRenderContext(
                    (RadarSeriesViewBase) aSeries.getSeriesView(), this.seriesBounds));
        }

        for (SeriesData seriesData : seriesDataList) {
            // Only series data with a radar view gets a layout; any other kind is skipped
            // silently, so it is neither drawn nor labelled.
            if (RadarSeriesViewBase.class.isInstance(seriesData.getSeries().getSeriesView())) {
                RadarPlotSeriesLayout seriesLayout = new RadarPlotSeriesLayout(seriesData);
                seriesLayoutList.add(seriesLayout);
            }
        }
    }

    private void calculateSeriesLayout() {
        for (RadarPlotSeriesLayout seriesLayout : seriesLayoutList) {
            seriesLayout.calculate();
        }
    }

    private void calculateSeriesLabelsLayout() {
        for (SeriesLayout seriesLayout : seriesLayoutList) {
            // Each series layout gets one label list in the same order; by now each layout already
            // holds its computed points.
            RadarSeriesLabelLayoutList seriesLabelLayoutList = new RadarSeriesLabelLayoutList(seriesLayout);
            seriesLabelLayoutLists.add(seriesLabelLayoutList);
        }
    }

    @Override
    public DrawCommand createDrawCommand() {
        DrawCommand plotCommand = new ContainerDrawCommand();

        DrawColor backColor = plot.getChart().getAppearance().radarPlotAppearance().getBackColor();
        FillStyle fillStyle = plot.getChart().getAppearance().radarPlotAppearance().getFillStyle();
        DrawColor borderColor = plot.getChart().getAppearance().radarPlotAppearance().getBorderColor();
        // The background disc is drawn only when all four conditions hold: a non-empty back color,
        // the chart opting into the appearance back color, a fill style that is present, and a
        // fill mode other than None.
        if (!DrawColor.isEmpty(backColor) && this.plot.getChart().isUseAppearanceBackColor() &&
                fillStyle != null &&
                (fillStyle.getFillMode() != FillMode.None)) {
            // The disc's outline always uses a visible border one unit thick in the appearance
            // border color.
            BorderStyle defaultBorderStyle = new BorderStyle();
            defaultBorderStyle.setColor(borderColor);
            defaultBorderStyle.setVisible(true);
            defaultBorderStyle.setThickness(1);
            Path path = new Path();
            // An oval inside the square series bounds is the circle the series are plotted in.
            path.addOval(this.seriesBounds, Path.Direction.CW);
            PathDrawCommand pathDrawCommand = new PathDrawCommand(
                    path, backColor, fillStyle, defaultBorderStyle);
            plotCommand.addChildCommand(pathDrawCommand);
        }

        // The order of the child commands sets the paint order: background, axes, series, and then
        // connectors and labels on top.
        plotCommand.addChildCommand(this.axisXViewData.createDrawCommand());
        plotCommand.addChildCommand(this.axisYViewData.createDrawCommand());

        for (SeriesLayout layout : seriesLayoutList) {
            plotCommand.addChildCommand(layout.createDrawCommand());
        }

        for (SeriesLabelLayoutList labelLayoutList : this.seriesLabelLayoutLists) {
            plotCommand.addChildCommand(labelLayoutList.createConnectorDrawCommand());
            plotCommand.addChildCommand(labelLayoutList.createLabelDrawCommand());
        }

        return plotCommand;
    }

    /**
     * Holds the point layouts of one radar series that fall within the plot, plus an optional
     * layout for the series as a whole.
     */
    private class RadarPlotSeriesLayout extends SeriesLayout {
        private WholeSeiesLayout wholeSeriesLayout;

        public RadarPlotSeriesLayout(SeriesData seriesData) {
            super(seriesData);
        }

        @Override
        public WholeSeiesLayout wholeSeriesLayout() {
            return wholeSeriesLayout;
        }

        protected RadarSeriesViewBase seriesView() {
            return (RadarSeriesViewBase) seriesData.getSeries().getSeriesView();
        }

        /**
         * The series view's beginCalculate and endCalculate bracket all layout work for the
         * series.
         */
        public void calculate() {
            ChartPlot plot = seriesView().getChart().getPlot();
            SeriesView seriesView = this.seriesData.getSeries().getSeriesView();
            seriesView.beginCalculate();

            Series series = this.seriesData.getSeries();
            Iterator<SeriesPoint> iter = series.getActualPoints().iterator();
            while (iter.hasNext()) {
                SeriesPoint seriesPoint = iter.next();
                SeriesPointLayout layout = seriesView().calculateSeriesPointLayout(seriesPoint);
                // A point the view cannot lay out yields null and is skipped without being
                // counted.
                if (layout == null) {
                    continue;
                }

                RectF bounds = layout.getPointRect();
                boolean isVisibleRect = plot.isVisibleRect(bounds);
                // Points whose rectangle the plot does not report as visible are dropped, so they
                // are never drawn or labelled.
                if (isVisibleRect) {
                    add(layout);
                }
            }

            // This runs after every point is added, because it receives this layout and can read
            // the collected points.
            wholeSeriesLayout = seriesView().calculateWholeSeriesLayout(this);

            seriesView.endCalculate();
        }

        @Override
        public DrawCommand createDrawCommand() {
            DrawCommand rootContainer = new ContainerDrawCommand();
            // A null whole-series layout means only the individual points are drawn.
            if (wholeSeriesLayout != null) {
                DrawCommand wholeSeriesDrawCommand = this.baseSeriesView().createWholeSeriesDrawCommand(wholeSeriesLayout());
                rootContainer.addChildCommand(wholeSeriesDrawCommand);
            }
            Iterator iterator = this.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }

                SeriesPointLayout pointLayout = (SeriesPointLayout) iterator.next();
                SeriesPoint point = pointLayout.seriesPoint();
                // Each point is drawn with its own draw options from its point data.
                DrawOptions drawOptions = point.getPointData().getDrawOptions();
                DrawCommand pointCommand = baseSeriesView().createSereisPointDrawCommand(pointLayout, drawOptions);
                rootContainer.addChildCommand(pointCommand);
            }

            return rootContainer;

        }
    }

    /**
     * Adds nothing to SeriesLabelLayoutList; it only gives the radar plot its own label list type.
     */
    private class RadarSeriesLabelLayoutList extends SeriesLabelLayoutList {
        public RadarSeriesLabelLayoutList(SeriesLayout seriesLayout) {
            super(seriesLayout);
        }
    }
}
