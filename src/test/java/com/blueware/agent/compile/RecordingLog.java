/*
 * Keeps each log call in memory as a "level message" string so tests can search it with has.
 * Throwables are dropped, and both warning overloads record "warn".
 */
package com.blueware.agent.compile;

import java.util.ArrayList;
import java.util.List;

/** A Log that keeps its lines ("level message"), for the agent tests. */
final class RecordingLog implements Log {
	final List<String> lines = new ArrayList<>();

	public void debug(String m) { lines.add("debug " + m); }
	public void info(String m) { lines.add("info " + m); }
	public void warning(String m) { lines.add("warn " + m); }
	public void warning(String m, Throwable t) { lines.add("warn " + m); }
	public void error(String m) { lines.add("error " + m); }
	public void error(String m, Throwable t) { lines.add("error " + m); }

	boolean has(String prefix) {
		// Matches by prefix, so a check can give only the start of a long message.
		return lines.stream().anyMatch(l -> l.startsWith(prefix));
	}
}
