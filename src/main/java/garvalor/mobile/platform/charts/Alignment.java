package garvalor.mobile.platform.charts;

/** Text alignment: Near is left or top, Far is right or bottom. */
public enum Alignment {
	Near, Center, Far
}
