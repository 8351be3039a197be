package garvalor.mobile.platform.charts.graphics;

import android.graphics.Paint;
import android.graphics.Typeface;

/** Model font: family, size in pixels and Typeface style. */
public class DrawFont {
	private final String family;
	private final float size;
	private final int style;

	public DrawFont(String family, float size, int style) {
		this.family = family;
		this.size = size;
		this.style = style;
	}

	public String getFamily() {
		return family;
	}

	public float getSize() {
		return size;
	}

	public int getStyle() {
		return style;
	}

	/** A new anti-aliased fill Paint set to this font. */
	public Paint createPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The style goes to Typeface.create, so it must be a Typeface style constant. A new Paint
		// is made on each call.
		paint.setTypeface(Typeface.create(family, style));
		paint.setTextSize(size);
		return paint;
	}
}
