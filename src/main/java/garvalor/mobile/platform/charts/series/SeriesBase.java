/*
 * Abstract chart series that owns a view, a label, a point collection and point-label options, all
 * built in the constructor from the view type through SeriesViewFactory. The label is made by the
 * view and the options are pushed back into it, so the view has to exist first. Subclasses decide
 * which points are the actual points and how SeriesData is made. The absolute sum works over those
 * actual points, while the legend marker is drawn by the view.
 */
package garvalor.mobile.platform.charts.series;

import android.graphics.RectF;

import java.util.List;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SeriesPointData;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.SeriesViewFactory;

public abstract class SeriesBase extends ChartElement {
	protected SeriesPointCollection points;

	protected SeriesView seriesView;
	protected SeriesLabelBase label;
	protected ISeriesPointLabelOptions pointLabelOptions;

	private String name;
	private String legendText;
	protected SeriesViewType viewType;

	abstract public List<SeriesPoint> getActualPoints();

	protected SeriesBase(SeriesViewType viewType) {
		this("", viewType);
	}

	protected SeriesBase(String name, SeriesViewType viewType) {
		super();
		this.name = name;
		this.viewType = viewType;
		// Order matters: the view is created and given its owner first, because the label is made
		// by the view and the point-label options are applied to it at the end.
		seriesView = SeriesViewFactory.getInstance().createSeriesView(viewType);
		seriesView.setOwner(this);
		label = seriesView.createSeriesLabel();
		label.setOwner(this);
		points = new SeriesPointCollection(this);
		pointLabelOptions = new SeriesPointLabelOptions(this);
		// The cast holds because pointLabelOptions was assigned a SeriesPointLabelOptions on the
		// line above.
		seriesView.applyPointLabelOptions(((SeriesPointLabelOptions) pointLabelOptions));
	}

	public ChartControl getChart() {
		// The owner is cast to ChartControl, so an owner of another type throws ClassCastException
		// here, and a missing owner yields null.
		return (ChartControl) getOwner();
	}

	public String getName() {
		return name;
	}

	public String getLegendText() {
		return legendText;
	}

	public void setLegendText(String legendText) {
		this.legendText = legendText;
	}

	public SeriesViewType getViewType() {
		return viewType;
	}

	public SeriesView getSeriesView() {
		return seriesView;
	}

	public SeriesLabelBase getLabel() {
		return label;
	}

	public ISeriesPointLabelOptions getPointLabelOptions() {
		return pointLabelOptions;
	}

	public SeriesPointCollection getPoints() {
		return points;
	}

	public String getActualLegendText() {
		// Only null falls back to the name; an empty legend text is returned as it is.
		return legendText == null ? name : legendText;
	}

	public Class getPlotType() {
		return seriesView.getPlotType();
	}

	abstract protected SeriesData createSeriesData();

	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions defaultDrawOptions,
			DrawOptions drawOptions, SeriesData seriesData, SeriesPointData pointExampleData) {
		// The view's marker command is wrapped in a container, so callers always get a
		// ContainerDrawCommand whatever the view returns.
		ContainerDrawCommand result = new ContainerDrawCommand();
		DrawCommand command = seriesView.createLegendMarkerDrawCommand(bounds, defaultDrawOptions, drawOptions);
		result.addChildCommand(command);
		return result;
	}

	public double getAbsoluteSumValue(int axisType) {
		double sum = 0;
		// Sums magnitudes, so points of 3 and -2 on the axis give 5; with no actual points the
		// result is 0.
		for (SeriesPoint point : getActualPoints()) {
			sum += Math.abs(point.valueAt(axisType));
		}
		return sum;

	}
}
