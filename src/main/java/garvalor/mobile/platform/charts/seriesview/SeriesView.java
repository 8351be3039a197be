package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.RectangleDrawCommand;
import garvalor.mobile.platform.charts.graphics.ChartBrush;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesPointLabelOptions;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

/**
 * Base of all series views: how a series is laid out and drawn, its colours (own colour or the
 * palette entry of the series, or of each point), its plot type and its legend marker.
 */
public abstract class SeriesView extends ChartElement {
	private DrawColor color = DrawColor.EMPTY;
	private SeriesPointLabelOptions pointLabelOptions;

	public Series getSeries() {
		// A view without an owner gives null here, and getChart then returns null.
		return (Series) getOwner();
	}

	public ChartControl getChart() {
		return getSeries() == null ? null : getSeries().getChart();
	}

	public ChartPlot getPlot() {
		// This and getMainAppearance are valid only once the series is in a chart.
		return getChart().getPlot();
	}

	public MainAppearance getMainAppearance() {
		return getChart().getAppearance();
	}

	public abstract void setRenderContext(RenderContext renderContext);

	public abstract RenderContext getRenderContext();

	public DrawColor getColor() {
		return color;
	}

	public void setColor(DrawColor color) {
		this.color = color;
	}

	/** Whether each point takes its own palette colour (else the series has one colour). */
	public boolean actualColorEach() {
		return false;
	}

	public boolean isPaletteColorUsed() {
		// An empty colour means the palette chooses the colour.
		return DrawColor.isEmpty(color);
	}

	private int seriesIndex() {
		ChartControl chart = getChart();
		// A series not found among the chart's data series uses index 0, the first palette entry.
		return chart == null ? 0 : Math.max(0, chart.getDataSeries().indexOf(getSeries()));
	}

	/** The view's own colour, or the palette colour of the series' position in the chart. */
	public DrawColor actualColor() {
		if (!isPaletteColorUsed() || getChart() == null)
			return DrawColor.isEmpty(color) ? DrawColor.GRAY : color;
		return getChart().getPalette().getColor(seriesIndex());
	}

	public DrawColor actualColor2() {
		if (!isPaletteColorUsed() || getChart() == null)
			return actualColor().blend(DrawColor.WHITE, 0.5f);
		return getChart().getPalette().getColor2(seriesIndex());
	}

	public DrawColor getPointColor(int index) {
		// The point index is used directly as the palette index, not the series index.
		return getChart().getPalette().getColor(index);
	}

	public DrawColor getPointColor2(int index) {
		return getChart().getPalette().getColor2(index);
	}

	public boolean isSideBySide() {
		return false;
	}

	public boolean isStacked() {
		return false;
	}

	public String getStackGroup() {
		return "";
	}

	public DoubleRange getXRange() {
		return null;
	}

	public DoubleRange getYRange() {
		return null;
	}

	/** Views share a plot when they need the same plot type. */
	public boolean isCompatible(SeriesView seriesView) {
		return getPlotType().equals(seriesView.getPlotType());
	}

	public abstract Class getPlotType();

	public boolean isOriginDependent() {
		return false;
	}

	/** Sample values for preview point i of n: 10, 20, 30..., one per value dimension. */
	public Object[] generateSampleValues(int i, int n) {
		Object[] values = new Object[getPointDimension()];
		for (int d = 0; d < values.length; d++)
			values[d] = Double.valueOf(10.0 * (i + 1) / (d + 1));
		return values;
	}

	protected int getPointDimension() {
		return 1;
	}

	public abstract DrawOptions createSeriesDrawOptions();

	public abstract SeriesLabelBase createSeriesLabel();

	public void applyPointLabelOptions(SeriesPointLabelOptions options) {
		pointLabelOptions = options;
	}

	public SeriesPointLabelOptions getPointLabelOptions() {
		return pointLabelOptions;
	}

	public void beginCalculate() {
	}

	public void endCalculate() {
	}

	public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
		return null;
	}

	public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeriesLayout) {
		return null;
	}

	public abstract DrawCommand createSereisPointDrawCommand(SeriesPointLayout pointLayout, DrawOptions options);

	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions defaultOptions, DrawOptions options) {
		// Subclasses may resize the bounds before the marker is drawn.
		return createLegendMarkerDrawCommandInternal(modifyLegendMarkerBounds(bounds), defaultOptions, options);
	}

	/** A box filled with the colour of the options. */
	protected DrawCommand createLegendMarkerDrawCommandInternal(RectF bounds, DrawOptions defaultOptions,
			DrawOptions options) {
		return new RectangleDrawCommand(bounds, new ChartBrush(options.getColor()), null);
	}

	protected RectF modifyLegendMarkerBounds(RectF bounds) {
		return bounds;
	}

	/** The colour of the options, lightened while the point is highlighted. */
	public DrawColor getAcutalDrawColor(DrawOptions options, SeriesPoint point) {
		// The point counts as highlighted while the chart reports it as its hit object.
		return CommonUtils.correctColorForState(options.getColor(), isHitObject(point));
	}

	public boolean isHitObject(Object obj) {
		return getChart() != null && getChart().isHitObject(obj);
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof SeriesView)
			color = ((SeriesView) source).color;
	}
}
