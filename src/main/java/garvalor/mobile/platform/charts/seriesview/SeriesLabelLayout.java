/*
 * Holds what one series point's label needs to be drawn: its colour, a text painter and an
 * optional connector painter, and turns them into draw commands.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.TextPainter;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.ConnectorPainter;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

public class SeriesLabelLayout {

	private TextPainter textPainter;
	private ConnectorPainter connectorPainter;
	private DrawColor color;
	private boolean visible;
	private SeriesPoint seriesPoint;

	public SeriesLabelLayout(SeriesPoint seriesPoint, DrawColor color,
			ConnectorPainter connectorPainter, TextPainter textPainter) {
		this.seriesPoint = seriesPoint;
		this.color = color;
		this.connectorPainter = connectorPainter;
		this.textPainter = textPainter;
		this.visible = true;
	}

	/**
	 * Returns null when the label has no connector; otherwise the connector is drawn in the
	 * label's colour.
	 */
	public DrawCommand createConnectorDrawCommand(SeriesLabelBase label) {
		if (connectorPainter == null) {
			return null;
		}
		return connectorPainter.createDrawCommand(label, color);
	}

	/**
	 * A label that is not visible yields no command; the constructor starts every label visible.
	 */
	public DrawCommand createDrawCommand() {
		if (!visible) {
			return null;
		}
		return textPainter.createDrawCommand(color);
	}

}
