package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** A named cycle of colours; the second colour of an entry is the same colour half way to white. */
public class Palette {
	private final String name;
	private final DrawColor[] colors;

	public Palette(String name, int... argb) {
		this.name = name;
		// An empty argb list gives a palette on which getColor divides by zero.
		colors = new DrawColor[argb.length];
		for (int i = 0; i < argb.length; i++)
			colors[i] = new DrawColor(argb[i]);
	}

	public String getName() {
		return name;
	}

	public int size() {
		return colors.length;
	}

	public DrawColor getColor(int index) {
		// Indices cycle through the colours. With six colours, index 7 gives colour 1 and index -2
		// gives colour 2.
		return colors[Math.abs(index) % colors.length];
	}

	public DrawColor getColor2(int index) {
		return getColor(index).blend(DrawColor.WHITE, 0.5f);
	}
}
