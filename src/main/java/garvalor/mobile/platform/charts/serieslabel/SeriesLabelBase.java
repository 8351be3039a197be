package garvalor.mobile.platform.charts.serieslabel;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DefaultFonts;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.internal.SeriesPointData;
import garvalor.mobile.platform.charts.internal.TextPainter;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesPointLabelOptions;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * Point labels of a series: their text, font and colours, and their placement. Labels are drawn
 * in the point colour unless a text colour is set.
 */
public abstract class SeriesLabelBase extends ChartElement implements ITextPropertiesProvider {
	protected SeriesView view;
	private DrawFont font = DefaultFonts.getSystemFont13();
	private DrawColor textColor = DrawColor.EMPTY;
	private DrawColor lineColor = DrawColor.EMPTY;
	private boolean lineVisible = true;

	public SeriesLabelBase(SeriesView view) {
		super(view);
		this.view = view;
	}

	/** The text of the point's label: the pattern of the label options, else the view's text. */
	public String getSeriesPointLable(SeriesPoint point) {
		SeriesPointLabelOptions options = view.getPointLabelOptions();
		if (options != null && options.getPattern() != null) {
			// The argument is substituted last, so placeholders inside the argument text are left
			// as they are. A null argument becomes empty text.
			return options.getPattern().replace("{VP}", percentText(point)).replace("{V}", valueText(point))
					.replace("{A}", point.getArgument() == null ? "" : point.getArgument());
		}
		return getDefaultText(point);
	}

	protected String getDefaultText(SeriesPoint point) {
		return valueText(point);
	}

	/** The first value with the precision of the point: 12.5 gives "12.5". */
	protected String valueText(SeriesPoint point) {
		// The precision is built into the format: precision 2 gives "%.2f", and 3.14159 gives
		// "3.14". The precision must not be negative. The default locale sets the decimal
		// separator.
		return String.format("%." + point.getPrecision() + "f", point.valueAt(0));
	}

	/** The share of the point in the series total of magnitudes, as a whole percent. */
	protected String percentText(SeriesPoint point) {
		double sum = view.getSeries().getAbsoluteSumValue(0);
		// A zero total gives 0% instead of dividing by zero. A value of -5 in a magnitude total of
		// 20 gives 25%.
		double p = sum == 0 ? 0 : Math.abs(point.valueAt(0)) * 100 / sum;
		// This rounds to a whole number, so 33.4 gives "33%". "%%" is the literal percent sign.
		return String.format("%.0f%%", p);
	}

	public DrawFont getFont() {
		return font;
	}

	public void setFont(DrawFont font) {
		this.font = font;
	}

	public void setTextColor(DrawColor textColor) {
		this.textColor = textColor;
	}

	public DrawColor getLineColor() {
		return lineColor;
	}

	public void setLineColor(DrawColor lineColor) {
		this.lineColor = lineColor;
	}

	public boolean isLineVisible() {
		return lineVisible;
	}

	public void setLineVisible(boolean lineVisible) {
		this.lineVisible = lineVisible;
	}

	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	public DrawColor getTextColor(DrawColor defaultColor) {
		return DrawColor.isEmpty(textColor) ? defaultColor : textColor;
	}

	public DrawColor getBorderColor(DrawColor defaultColor) {
		return DrawColor.EMPTY;
	}

	public BorderStyle getBorderStyle() {
		return null;
	}

	public FillStyle getFillStyle() {
		return null;
	}

	/**
	 * Places the text at the last anchor: Near puts it before the anchor (left of it, or above),
	 * Far after it (right, or below), Center centres it. With more than one anchor a connector
	 * line runs through them.
	 */
	public SeriesLabelLayout calculateLayout(SeriesPointData pointData, PointF[] anchors, String text,
			Alignment horizontal, Alignment vertical) {
		Dimension size = TextMeasurer.measureString(text, font);
		// Only the last anchor places the text, and the earlier anchors only shape the connector.
		// The array must not be empty.
		PointF a = anchors[anchors.length - 1];
		// Near subtracts the full size, Far nothing, Center half. A 40x12 text at anchor (100, 50)
		// with Center and Near starts at (80, 38).
		float x = horizontal == Alignment.Far ? a.x : horizontal == Alignment.Near ? a.x - size.width : a.x - size.width / 2;
		float y = vertical == Alignment.Far ? a.y : vertical == Alignment.Near ? a.y - size.height : a.y - size.height / 2;
		TextPainter painter = new TextPainter(text, size, this, new PointF(x, y));
		// A single anchor makes no segment, so it gets no connector. A hidden line also gets none.
		ConnectorPainter connector = anchors.length > 1 && lineVisible ? new ConnectorPainter(anchors) : null;
		return new SeriesLabelLayout(pointData.getSeriesPoint(), pointData.getDrawOptions().getColor(), connector, painter);
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof SeriesLabelBase) {
			SeriesLabelBase s = (SeriesLabelBase) source;
			// The view reference is shared with the source, not copied.
			view = s.view;
			font = s.font;
			textColor = s.textColor;
			lineColor = s.lineColor;
			lineVisible = s.lineVisible;
		}
	}
}
