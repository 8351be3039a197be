/*
 * Four mutable pixel insets; the one-value constructor sets all four.
 */
package garvalor.mobile.platform.charts;

/** Insets in pixels. */
public class Padding {
	public int left, right, top, bottom;

	public Padding() {
	}

	public Padding(int all) {
		left = right = top = bottom = all;
	}
}
