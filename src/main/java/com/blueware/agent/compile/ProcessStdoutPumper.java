package com.blueware.agent.compile;

import com.blueware.agent.util.Streams;

import java.io.IOException;

/**
 * Copies the process's standard output to System.out so the child process does not block on a full
 * pipe.
 */
class ProcessStdoutPumper extends Thread
{
	final AdbPrefsResetCommand owner;
	final Process process;

	ProcessStdoutPumper(AdbPrefsResetCommand paramCommand, Process paramProcess)
	{
		owner = paramCommand;
		process = paramProcess;
	}

	@Override
	public void run()
	{
		try
		{
			Streams.copy(process.getInputStream(), System.out);
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
	}
}
