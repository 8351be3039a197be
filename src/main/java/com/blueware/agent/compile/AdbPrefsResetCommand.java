package com.blueware.agent.compile;

import java.io.File;

/**
 * adb:prefs:reset PACKAGE: deletes the event API's saved preferences (distinct id, super
 * properties) of the app on the connected device, through the adb found on PATH.
 */
final class AdbPrefsResetCommand implements Command
{
	static final String PREFS_FILE = "shared_prefs/com.pelrovo.agent.android.events.xml";

	public int run(Log log, String[] args) throws Exception
	{
		if (args.length != 1)
		{
			log.error("usage: adb:prefs:reset PACKAGE");
			// Exit codes: 2 for bad usage, 1 when adb is missing, otherwise adb's own.
			return 2;
		}
		File adb = findOnPath("adb");
		if (adb == null)
		{
			log.error("adb not found on PATH");
			return 1;
		}
		// run-as needs a debuggable app; with rm -f, a missing file is no error.
		Process process = new ProcessBuilder(adb.getPath(), "shell", "run-as", args[0], "rm", "-f", PREFS_FILE).start();
		// Both pipes are drained at once, so adb never blocks on a full buffer.
		Thread out = new ProcessStdoutPumper(this, process);
		Thread err = new ProcessStderrPumper(this, process);
		out.start();
		err.start();
		int code = process.waitFor();
		// Joined after waitFor, so all of adb's output is written before returning.
		out.join();
		err.join();
		if (code != 0)
			log.error("adb exited with " + code);
		return code;
	}

	static File findOnPath(String program)
	{
		String path = System.getenv("PATH");
		if (path == null)
			return null;
		for (String dir : path.split(File.pathSeparator))
		{
			File file = new File(dir, program);
			// The first executable match in PATH order wins.
			if (file.isFile() && file.canExecute())
				return file;
		}
		return null;
	}
}
