/*
 * Lookup table from command names such as jars or app:validate to the Command that runs each; four
 * names are registered.
 */
package com.blueware.agent.compile;

import java.util.HashMap;

@SuppressWarnings("serial")
final class CommandRegistry extends HashMap<String, Command>
{
  CommandRegistry()
  {
    put("jars", new JarsCommand());
    put("classes", new ClassesCommand());
    put("app:validate", new AppValidateCommand());
    put("adb:prefs:reset", new AdbPrefsResetCommand());
  }
}
