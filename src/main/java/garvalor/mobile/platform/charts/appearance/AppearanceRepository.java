package garvalor.mobile.platform.charts.appearance;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The appearances selectable by name (UM attribute appearancename): Light (the default), Dark
 * and Gray. An unknown name gives the default appearance.
 */
public class AppearanceRepository {
	/**
	 * Insertion order is kept, so iteration lists Light, Dark, Gray. The map must be declared
	 * above the static block that fills it.
	 */
	private static final Map<String, MainAppearance> APPEARANCES = new LinkedHashMap<String, MainAppearance>();

	static {
		// The colour arguments follow MainAppearance's order: back, plot, text, line, grid.
		add(new MainAppearance("Light", 0xFFFFFFFF, 0xFFF8F8F8, 0xFF202020, 0xFF606060, 0xFFD0D0D0));
		add(new MainAppearance("Dark", 0xFF202020, 0xFF303030, 0xFFF0F0F0, 0xFFB0B0B0, 0xFF505050));
		add(new MainAppearance("Gray", 0xFFD8D8D8, 0xFFE8E8E8, 0xFF000000, 0xFF404040, 0xFFB0B0B0));
	}

	private static void add(MainAppearance a) {
		APPEARANCES.put(a.getName(), a);
	}

	public static MainAppearance getDefaultAppearance() {
		return APPEARANCES.get("Light");
	}

	/**
	 * A null or unknown name, matched case-sensitively, returns Light.
	 */
	public static MainAppearance getAppearance(String name) {
		MainAppearance a = APPEARANCES.get(name);
		return a != null ? a : getDefaultAppearance();
	}
}
