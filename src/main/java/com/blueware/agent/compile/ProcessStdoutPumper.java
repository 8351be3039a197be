/*
 * Thread that copies a child process's standard output to System.out through Streams.copy,
 * printing any IOException instead of rethrowing it.
 */
package com.blueware.agent.compile;

import com.blueware.agent.util.Streams;

import java.io.IOException;

class ProcessStdoutPumper extends Thread
{
	final AdbPrefsResetCommand owner;
	final Process process;

	ProcessStdoutPumper(AdbPrefsResetCommand command, Process process)
	{
		owner = command;
		this.process = process;
	}

	@Override
	public void run()
	{
		try
		{
			Streams.copy(process.getInputStream(), System.out);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
