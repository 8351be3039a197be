package garvalor.mobile.platform.charts.graphics;

/**
 * Immutable ARGB colour. EMPTY is a sentinel meaning "no colour given": callers fall back to a
 * default when they meet it.
 */
public final class DrawColor {
	/**
	 * EMPTY holds argb 0 like TRANSPARENT but is not equal to it; test it with isEmpty, not by its
	 * value.
	 */
	public static final DrawColor EMPTY = new DrawColor(0, true);
	public static final DrawColor WHITE = new DrawColor(0xFFFFFFFF);
	public static final DrawColor BLACK = new DrawColor(0xFF000000);
	public static final DrawColor SILVER = new DrawColor(0xFFC0C0C0);
	public static final DrawColor GOLD = new DrawColor(0xFFFFD700);
	public static final DrawColor GRAY = new DrawColor(0xFF808080);
	public static final DrawColor TRANSPARENT = new DrawColor(0x00000000);

	private final int argb;
	private final boolean empty;

	private DrawColor(int argb, boolean empty) {
		this.argb = argb;
		this.empty = empty;
	}

	public DrawColor(int argb) {
		this(argb, false);
	}

	public DrawColor(int r, int g, int b) {
		// Alpha is forced to 255 and each channel is masked to 8 bits: a red of 300 keeps 300 &
		// 0xFF = 44.
		this(0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF), false);
	}

	public int getRGB() {
		return argb;
	}

	public int getAlpha() {
		// The unsigned shift gives 0..255 even when the top bit of argb is set.
		return argb >>> 24;
	}

	public boolean isEmpty() {
		return empty;
	}

	public static boolean isEmpty(DrawColor color) {
		return color == null || color.empty;
	}

	/**
	 * The colour made more transparent: transparency 0 keeps the alpha, 255 clears it.
	 */
	public DrawColor transparentColor(int transparency) {
		// Transparency is clamped to 0..255. Alpha 200 with transparency 51 gives 200 * 204 / 255
		// = 160.
		int alpha = getAlpha() * (255 - Math.max(0, Math.min(255, transparency))) / 255;
		return colorWithAlpha(alpha);
	}

	/** The same colour with the given alpha, 0 to 255. */
	public DrawColor colorWithAlpha(int alpha) {
		// EMPTY stays EMPTY, so it never becomes a real colour.
		if (empty)
			return this;
		return new DrawColor((alpha & 0xFF) << 24 | (argb & 0xFFFFFF));
	}

	/** The colour moved by fraction towards other (0 keeps it, 1 gives other). */
	public DrawColor blend(DrawColor other, float fraction) {
		if (empty)
			return this;
		int[] shifts = { 24, 16, 8, 0 };
		int result = 0;
		for (int s : shifts) {
			int a = (argb >>> s) & 0xFF;
			int b = (other.argb >>> s) & 0xFF;
			// Each channel, alpha included, is interpolated and rounded: 0 towards 255 at 0.5
			// gives 128.
			result |= Math.round(a + (b - a) * fraction) << s;
		}
		return new DrawColor(result);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DrawColor && ((DrawColor) o).argb == argb && ((DrawColor) o).empty == empty;
	}

	@Override
	public int hashCode() {
		return empty ? -1 : argb;
	}

	@Override
	public String toString() {
		return empty ? "Empty" : String.format("#%08X", argb);
	}
}
