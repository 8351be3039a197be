package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

/**
 * The point labels of one series. By default each shown point gets its label centred just above
 * its point rectangle.
 */
public class SeriesLabelLayoutList extends ArrayList<SeriesLabelLayout> {
	private static final long serialVersionUID = 1L;
	protected SeriesLayout seriesLayout;

	public SeriesLabelLayoutList(SeriesLayout seriesLayout) {
		this.seriesLayout = seriesLayout;
		// Labels are built in the constructor, so seriesLayout must already hold its point
		// layouts. Later changes to it are not picked up.
		calculateLabelsLayout();
	}

	public Series series() {
		return seriesLayout.getSeriesData().getSeries();
	}

	protected void calculateLabelsLayout() {
		SeriesLabelBase label = series().getLabel();
		for (SeriesPointLayout pointLayout : seriesLayout) {
			SeriesPoint point = pointLayout.seriesPoint();
			// Points with their label turned off get no entry, so this list can be shorter than
			// the layout.
			if (!point.isShowLabel())
				continue;
			RectF r = pointLayout.getPointRect();
			// The anchor is 2 px above the top edge, and Near makes the text's bottom sit there. A
			// rect top of 100 gives text ending at 98.
			PointF anchor = new PointF(r.centerX(), r.top - 2);
			add(label.calculateLayout(point.getPointData(), new PointF[] { anchor }, label.getSeriesPointLable(point),
					Alignment.Center, Alignment.Near));
		}
	}

	public DrawCommand createConnectorDrawCommand() {
		ContainerDrawCommand command = new ContainerDrawCommand();
		for (SeriesLabelLayout layout : this)
			command.addChildCommand(layout.createConnectorDrawCommand(series().getLabel()));
		return command;
	}

	public DrawCommand createLabelDrawCommand() {
		ContainerDrawCommand command = new ContainerDrawCommand();
		for (SeriesLabelLayout layout : this)
			command.addChildCommand(layout.createDrawCommand());
		return command;
	}
}
