/*
 * Thread that copies a child process's error stream to System.err through Streams.copy, printing
 * any IOException instead of rethrowing it.
 */
package com.blueware.agent.compile;

import com.blueware.agent.util.Streams;

import java.io.IOException;

class ProcessStderrPumper extends Thread
{
	final AdbPrefsResetCommand owner;
	final Process process;

	ProcessStderrPumper(AdbPrefsResetCommand command, Process process)
	{
		owner = command;
		this.process = process;
	}

	@Override
	public void run()
	{
		try
		{
			Streams.copy(process.getErrorStream(), System.err);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
