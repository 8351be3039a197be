/*
 * Adapts a DockableTitle into a text-properties provider and holds the rotated text painter that
 * measures and draws the title. createTextPainter() must run before getBounds() or
 * createDrawCommand(). When the title is hidden or its text is empty, the painter stays null, so
 * drawing returns null and the bounds are an empty rectangle. Left and right docking turn the text
 * by 270 and 90 degrees, and the text sits on the side facing the chart.
 */
package garvalor.mobile.platform.charts;

import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.internal.RotatedTextPainterNearLine;
import garvalor.mobile.platform.charts.internal.TextPainterBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class TitleLabelItem implements ITextPropertiesProvider {
	private DockableTitle title;

	/**
	 * Null until createTextPainter() runs, and also when there is nothing to draw.
	 */
	private TextPainterBase painter;

	public TitleLabelItem(DockableTitle title) {
		this.title = title;
	}

	public boolean isAntialiasing() {
		return title.isAntialiasing();
	}

	public DrawFont getFont() {
		return title.getFont();
	}

	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	/**
	 * The defaultColor argument is ignored; the title's resolved text color is always used.
	 */
	public DrawColor getTextColor(DrawColor defaultColor) {
		return title.getActualTextColor();
	}

	public DrawColor getBorderColor(DrawColor color) {
		return DrawColor.EMPTY;
	}

	// Initialization
	public void createTextPainter() {
		painter = createTextPainterInner();
	}

	protected TextPainterBase createTextPainterInner() {
		String text = title.getText();
		if (!title.isVisible() || CommonUtils.stringIsEmpty(text)) {
			return null;
		}
		DockStyle dockStyle = title.getDockStyle();
		// The text is measured unrotated, and the painter starts at origin (0,0).
		Dimension preferredSize = TextMeasurer.measureString(text, getFont());
		NearTextPosition position = getNearTextPosition();
		float angle = 0;
		if (dockStyle == DockStyle.Left)
			angle = 270;
		else if (dockStyle == DockStyle.Right)
			angle = 90;
		return new RotatedTextPainterNearLine(text, preferredSize, this, new PointF(), position, angle);
	}

	// Drawing
	public DrawCommand createDrawCommand() {
		if (painter == null)
			return null;
		return painter.createDrawCommand(title.getActualTextColor());
	}

	// Aux methods
	private NearTextPosition getNearTextPosition() {
		switch (title.getDockStyle()) {
		case Left:
			return NearTextPosition.Right;
		case Right:
			return NearTextPosition.Left;
		case Top:
			return NearTextPosition.Bottom;
		case Bottom:
			return NearTextPosition.Top;
		default:
			return NearTextPosition.Top;
		}
	}

	// Layout
	public RectF getBounds() {
		if (painter == null)
			return new RectF();
		else
			return painter.getBounds();
	}

	public TextPainterBase getPainter() {
		return painter;
	}

	/**
	 * This item has no border or fill style of its own.
	 */
	public BorderStyle getBorderStyle() {
		return null;
	}

	public FillStyle getFillStyle() {
		return null;
	}
}
