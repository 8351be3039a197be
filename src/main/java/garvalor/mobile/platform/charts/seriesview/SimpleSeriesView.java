package garvalor.mobile.platform.charts.seriesview;

import java.util.List;

import garvalor.mobile.platform.charts.SimplePlot;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.internal.SeriesData;

/** Base of the views without axes (pie, funnel, pyramid); each point gets its own colour. */
public abstract class SimpleSeriesView extends SeriesView {
	protected RenderContext renderContext;

	@Override
	public void setRenderContext(RenderContext renderContext) {
		this.renderContext = renderContext;
	}

	@Override
	public RenderContext getRenderContext() {
		return renderContext;
	}

	@Override
	public Class getPlotType() {
		// All simple views report SimplePlot, so isCompatible lets them share one plot.
		return SimplePlot.class;
	}

	@Override
	public boolean actualColorEach() {
		// Each point takes its own palette colour by index, so every slice differs.
		return true;
	}

	public abstract List<SeriesPointLayout> calculatePointsLayout(SeriesData seriesData);

	public abstract List<SeriesLabelLayout> calculateSeriesLabelsLayout(SeriesData seriesData,
			List<SeriesPointLayout> pointsLayout);
}
