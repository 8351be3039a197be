/*
 * Log that writes level-tagged lines to a file opened at construction. It flushes after each entry
 * so lines reach the file at once. Debug lines are written only when the options map holds a
 * non-null debug value.
 */
package com.blueware.agent.compile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Log that writes its entries to a file; debug entries only when the "debug" option is set.
 * 
 */
final class FileLog implements Log
{
	private final PrintWriter writer;
	private final Map<String, String> options;

	public FileLog(Map<String, String> options, String path)
	{
		this.options = options;
		try
		{
			// FileOutputStream truncates any existing file at this path; an unwritable path or a
			// missing directory makes construction fail with an unchecked exception.
			writer = new PrintWriter(new FileOutputStream(path));
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	private void writeEntry(String level, String message)
	{
		writer.write("[" + level + "] " + message + "\n");
		writer.flush();
	}

	public void debug(String message)
	{
		// Any non-null value turns debug output on, even the text false.
		if (options.get("debug") != null)
			writeEntry("debug", message);
	}

	public void error(String message)
	{
		writeEntry("error", message);
	}

	public void error(String message, Throwable error)
	{
		writeEntry("error", message);
		// The stack trace goes to the same writer after the message line and is flushed by hand,
		// because this writer does not flush automatically.
		error.printStackTrace(writer);
		writer.flush();
	}

	public void info(String message)
	{
		writeEntry("info", message);
	}

	public void warning(String message)
	{
		// Warning entries are tagged warn, not warning.
		writeEntry("warn", message);
	}

	public void warning(String message, Throwable error)
	{
		writeEntry("warn", message);
		error.printStackTrace(writer);
		writer.flush();
	}
}
