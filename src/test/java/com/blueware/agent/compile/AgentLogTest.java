/*
 * Checks that the agent's option string decides where it logs and whether debug lines are written.
 * With a logfile option, createLog returns a FileLog that writes level-tagged lines, and a
 * warning's throwable is printed after its line. With no options it returns the console log.
 */
package com.blueware.agent.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The agent's options choose its log; debug lines only with the debug option. */
public class AgentLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void optionsChooseTheLogAndDebugOutput() throws Exception {
		File file = new File(tmp.getRoot(), "agent.log");
		// The options are comma separated, and a space after the comma is accepted: "debug" turns
		// on debug lines and "logfile=" names the target file.
		Log log = RewriterAgent.createLog(RewriterAgent.parseOptions("debug, logfile=" + file));
		assertTrue(log instanceof FileLog);
		log.debug("d");
		log.warning("w", new IllegalStateException("boom"));
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The stack trace follows straight after the warning line, so the text goes on with the
		// exception's class name and message.
		assertTrue(text, text.startsWith("[debug] d\n[warn] w\njava.lang.IllegalStateException: boom"));

		Log quiet = RewriterAgent.createLog(RewriterAgent.parseOptions("logfile=" + file));
		quiet.debug("hidden");
		quiet.info("shown");
		// the file is started afresh and debug stays out
		assertEquals(Arrays.asList("[info] shown"), Files.readAllLines(file.toPath()));
		// A null option string is accepted and gives the console log.
		assertTrue(RewriterAgent.createLog(RewriterAgent.parseOptions(null)) instanceof ConsoleLog);
	}
}
