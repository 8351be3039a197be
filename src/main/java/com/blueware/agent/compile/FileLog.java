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

	/**
	 * Opening the file truncates any existing log. A missing or unwritable path fails construction
	 * with an unchecked exception.
	 */
	public FileLog(Map<String, String> paramMap, String paramString)
	{
		options = paramMap;
		try
		{
			writer = new PrintWriter(new FileOutputStream(paramString));
		}
		catch (FileNotFoundException paramMapExtra)
		{
			throw new RuntimeException(paramMapExtra);
		}
	}

	private void writeEntry(String paramString1, String paramString2)
	{
		writer.write("[" + paramString1 + "] " + paramString2 + "\n");
		// Flushing after every entry keeps the log complete even if the process ends abruptly.
		writer.flush();
	}

	public void debug(String paramString)
	{
		// Any value for "debug" enables debug output, including an empty string. Only a missing
		// key disables it.
		if (options.get("debug") != null)
			writeEntry("debug", paramString);
	}

	public void error(String paramString)
	{
		writeEntry("error", paramString);
	}

	public void error(String paramString, Throwable paramThrowable)
	{
		writeEntry("error", paramString);
		// The stack trace follows its entry directly and is flushed separately, because
		// printStackTrace does not flush.
		paramThrowable.printStackTrace(writer);
		writer.flush();
	}

	public void info(String paramString)
	{
		writeEntry("info", paramString);
	}

	public void warning(String paramString)
	{
		writeEntry("warn", paramString);
	}

	public void warning(String paramString, Throwable paramThrowable)
	{
		writeEntry("warn", paramString);
		paramThrowable.printStackTrace(writer);
		writer.flush();
	}
}
