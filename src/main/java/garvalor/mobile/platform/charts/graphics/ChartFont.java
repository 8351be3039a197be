package garvalor.mobile.platform.charts.graphics;

import android.graphics.Paint;

import garvalor.mobile.platform.charts.DefaultFonts;

/** Canvas font: the Paint text is drawn with, and the brush of its colour. */
public class ChartFont {
	private final Paint paint;
	private final ChartBrush brush;

	public ChartFont() {
		this(DefaultFonts.getSystemFont13(), DrawColor.BLACK);
	}

	public ChartFont(DrawFont font, DrawColor color) {
		// Each ChartFont gets its own Paint, so setting its colour leaves the DrawFont untouched.
		paint = font.createPaint();
		paint.setColor(color.getRGB());
		// The brush has the same colour as the Paint.
		brush = new ChartBrush(color);
	}

	public Paint getPaint() {
		return paint;
	}

	public ChartBrush getBrush() {
		return brush;
	}
}
