package garvalor.mobile.platform.charts.appearance;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The palettes selectable by name (UM attribute palettename): Default, Bright, Pastel and
 * Grayscale. An unknown name gives the default palette.
 */
public class PaletteRepository {
	private static final Map<String, Palette> PALETTES = new LinkedHashMap<String, Palette>();

	static {
		// Every colour has full alpha. Grayscale has five entries and the others six, so a given
		// series index can land on a different slot per palette.
		add(new Palette("Default", 0xFF4F81BD, 0xFFC0504D, 0xFF9BBB59, 0xFF8064A2, 0xFF4BACC6, 0xFFF79646));
		add(new Palette("Bright", 0xFFFF0000, 0xFF00A000, 0xFF0000FF, 0xFFFF9900, 0xFF9900CC, 0xFF00CCCC));
		add(new Palette("Pastel", 0xFFAEC6CF, 0xFFFFB347, 0xFF77DD77, 0xFFF49AC2, 0xFFCFCFC4, 0xFFB39EB5));
		add(new Palette("Grayscale", 0xFF202020, 0xFF505050, 0xFF808080, 0xFFA8A8A8, 0xFFC8C8C8));
	}

	private static void add(Palette p) {
		PALETTES.put(p.getName(), p);
	}

	public static Palette getDefaultPalette() {
		return PALETTES.get("Default");
	}

	/**
	 * A null or unknown name, matched case-sensitively, returns Default.
	 */
	public static Palette getPalette(String name) {
		Palette p = PALETTES.get(name);
		return p != null ? p : getDefaultPalette();
	}
}
