/*
 * Chart series that adds lazily cached axis ranges, legend visibility, a stack group, an argument
 * type and a cached SeriesData to SeriesBase, and that can replace its real points with generated
 * sample points. The axis ranges and the starting stack group are read from the series view that
 * SeriesBase builds in its constructor. getActualPoints asks the owning chart whether to serve the
 * samples or the real points.
 */
package garvalor.mobile.platform.charts.series;

import java.util.List;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

public class Series extends SeriesBase {
	/**
	 * Filled on the first getXRange call and then kept; while it is non-null, later changes to the
	 * view's range are not seen.
	 */
	protected DoubleRange xRange;
	protected DoubleRange yRange;

	private boolean isShowInLegend = true;
	private ArgumentType argumentType = ArgumentType.Argument;


	/**
	 * Field initializers run after super(name, viewType) returns, so the series view built there
	 * already exists and supplies the starting stack group.
	 */
	private String stackGroup = getSeriesView().getStackGroup();

	private SeriesData seriesData;
	private List<SeriesPoint> labelSamplePoints;

	public Series(String name, SeriesViewType viewType) {
		super(name, viewType);
	}

	public Series() {
		this("", SeriesViewType.Bar);
	}

	@Override
	public SeriesView getSeriesView() {
		return seriesView;
	}

	public DoubleRange getXRange() {
		if (xRange == null) {
			xRange = getSeriesView().getXRange();
		}
		return xRange;
	}

	public DoubleRange getYRange() {
		if (yRange == null) {
			yRange = getSeriesView().getYRange();
		}
		return yRange;
	}

	public String getStackGroup() {
		return stackGroup;
	}

	public void setStackGroup(String stackGroup) {
		this.stackGroup = stackGroup;
	}

	public boolean isShowInLegend() {
		return isShowInLegend;
	}

	public void setShowInLegend(boolean isShowInLegend) {
		this.isShowInLegend = isShowInLegend;
	}

	public SeriesData getSeriesData() {
		return seriesData;
	}

	@Override
    public List<SeriesPoint> getActualPoints() {
		// In sample mode this returns the list built by generateSamplePoints, which is null until
		// that method runs and null again after clearSamplePoints.
		return getChart().isUseSamplePoints() ? getSamplePoints() : getPoints();
	}

	private List<SeriesPoint> getSamplePoints() {
		return labelSamplePoints;
	}

	public void generateSamplePoints() {
		labelSamplePoints = new SeriesPointCollection(this);
		int count = getChart().getSamplePointCount();
		for (int i = 0; i < count; i++) {
			Object[] values = getSeriesView().generateSampleValues(i, count);
			// Each point is named by the ASCII letter at code 65 plus i, so a count of 3 gives
			// points A, B and C, with values the view generates for index i out of count.
			labelSamplePoints.add(new SeriesPoint(String.valueOf((char) (i + 65)), values));
		}
	}

	@Override
    protected ChartElement createObjectForClone() {
		// Clones start from the no-argument default, an unnamed bar series.
		return new Series();
	}

	@Override
	public SeriesData createSeriesData() {
		// Returns the same SeriesData on every call until clear() drops it; the next call after
		// that builds a fresh one.
		if (seriesData != null) {
			return seriesData;
		}
		seriesData = new SeriesData(this);
		return seriesData;
	}

	public void clearSamplePoints() {
		labelSamplePoints = null;
	}
	public ArgumentType getArgumentType() {
		return argumentType;
	}

	public void setArgumentType(ArgumentType argumentType) {
		this.argumentType = argumentType;
	}
	public void clear(){
		seriesData=null;
	}
}
