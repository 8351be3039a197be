package garvalor.mobile.platform.charts;

import android.graphics.Typeface;

import garvalor.mobile.platform.charts.graphics.DrawFont;

/** Default fonts: bold 16 px for titles, plain 13 px for the legend and labels. */
public class DefaultFonts {
	public static DrawFont getDefaultFont() {
		// A new font on each call, so a caller can change it without affecting others.
		return new DrawFont("sans-serif", 16, Typeface.BOLD);
	}

	public static DrawFont getSystemFont13() {
		return new DrawFont("sans-serif", 13, Typeface.NORMAL);
	}
}
