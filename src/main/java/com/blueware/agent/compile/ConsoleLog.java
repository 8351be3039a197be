/*
 * Implements Log by printing prefixed lines to the console: info and debug go to standard output,
 * errors and warnings go to standard error, and debug output depends on the config map.
 */
package com.blueware.agent.compile;

import java.util.Map;

final class ConsoleLog implements Log
{
    private final Map<String, String> config;

    public ConsoleLog(Map<String, String> config)
    {
        this.config = config;
    }

    public void debug(String message) {
        // Debug lines print only when the map holds a non-null value under the key debug, so any
        // value there turns them on, even false.
        if (this.config.get("debug") != null)
            System.out.println("[blueware.debug] " + message);
    }

    public void error(String message)
    {
        System.err.println("[blueware.error] " + message);
    }

    public void error(String message, Throwable t)
    {
        System.err.println("[blueware.error] " + message);
        // Prints the trace after the message, so both appear together on standard error.
        t.printStackTrace(System.err);
    }

    public void info(String message)
    {
        System.out.println("[blueware.info] " + message);
    }

    public void warning(String message)
    {
        System.err.println("[blueware.warn] " + message);
    }

    public void warning(String message, Throwable t)
    {
        System.err.println("[blueware.warn] " + message);
        t.printStackTrace(System.err);
    }
}
