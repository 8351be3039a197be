package garvalor.mobile.platform.charts;

import android.graphics.Paint;
import android.graphics.Rect;

import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * Measures text without a canvas, with the same 2 pixel padding as Graphics2D.measureString.
 */
public class TextMeasurer {
	public TextMeasurer() {
	}

	public static Dimension measureString(String text, DrawFont font) {
		if (text == null)
			text = "";
		Paint paint = font.createPaint();
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Tight glyph bounds plus 2 pixels in each direction.
		return new Dimension(bounds.width() + 2, bounds.height() + 2);
	}
}
