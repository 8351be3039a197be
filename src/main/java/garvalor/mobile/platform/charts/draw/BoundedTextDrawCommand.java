/*
 * Draws one string in a given font and colour, anchored at the top-left of a rectangle. The rest
 * of the rectangle is ignored.
 */
package garvalor.mobile.platform.charts.draw;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.graphics.ChartFont;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.graphics.IGraphics;

/** Draws a text in a font and colour with its top-left at the rectangle's top-left. */
public class BoundedTextDrawCommand extends DrawCommand {
	private String text;
	private DrawFont font;
	private DrawColor color;
	private RectF bounds;

	public BoundedTextDrawCommand(String text, DrawFont font, DrawColor color, RectF bounds) {
		this.text = text;
		this.font = font;
		this.color = color;
		this.bounds = bounds;
	}

	@Override
	protected void executeInternal(IGraphics g) {
		// A null text or an EMPTY colour draws nothing, which lets callers hide text by colour
		// alone.
		if (text == null || DrawColor.isEmpty(color))
			return;
		// The font and alignment are saved and restored around the text, so later commands see the
		// graphics state as it was before.
		ChartFont old = g.getFont();
		Alignment oldAlign = g.getTextAlign();
		g.setFont(new ChartFont(font, color));
		// Near alignment makes bounds.left the text's left edge.
		g.setTextAlign(Alignment.Near);
		g.textOut(bounds.left, bounds.top, text);
		g.setFont(old);
		g.setTextAlign(oldAlign);
	}
}
