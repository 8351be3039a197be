/*
 * Runs the agent jar's commands end to end: three as separate java -jar processes, and classes
 * in-process through CommandRegistry. jars rewrites a jar, classes rewrites a directory of
 * classes, app:validate checks an app jar for the runtime agent classes, and adb:prefs:reset runs
 * the adb found on PATH. One compiled direct WebViewClient subclass is the input throughout, and
 * the _api$_ field the rewrite adds is the sign that a class was rewritten.
 */
package com.blueware.agent.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The agent's command-line commands. */
public class CommandsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String agent() {
		return AgentHarness.AGENT_JAR.getAbsolutePath();
	}

	@Test
	public void commandsRun() throws Exception {
		// A single class, so the jars command below reports 1 of 1.
		Path classes = AgentHarness.compile(tmp.newFolder("src").toPath(), Collections.singletonMap("demo.Client",
				"package demo; public class Client extends android.webkit.WebViewClient { }"));
		File app = AgentHarness.jar(classes, tmp.newFile("app.jar"));

		// jars: a rewritten copy of the jar
		File out = new File(tmp.getRoot(), "out.jar");
		AgentHarness.Run jars = AgentHarness.java(tmp.getRoot(), "-jar", agent(), "jars", app.getPath(), out.getPath());
		// The captured output is the assertion message, so a failing run shows what the agent
		// printed.
		assertEquals(jars.output, 0, jars.code);
		assertTrue(jars.output, jars.output.contains("Rewrote 1 of 1 classes"));
		try (JarFile jar = new JarFile(out)) {
			// The added field shows that the output jar holds rewritten bytes rather than a plain
			// copy.
			assertTrue(new ClassView(jar.getInputStream(jar.getEntry("demo/Client.class")).readAllBytes()).fields.contains("_api$_"));
		}

		// classes: a directory of classes, rewritten into another
		File rewritten = tmp.newFolder("rewritten");
		// Runs in this JVM with a RecordingLog, taking the input directory and then the output
		// directory; 0 means success.
		assertEquals(0, new CommandRegistry().get("classes").run(new RecordingLog(), new String[] { classes.toString(), rewritten.getPath() }));
		assertTrue(new ClassView(Files.readAllBytes(rewritten.toPath().resolve("demo/Client.class"))).fields.contains("_api$_"));

		// app:validate: the runtime agent is missing from the app, then packed with it
		AgentHarness.Run missing = AgentHarness.java(tmp.getRoot(), "-jar", agent(), "app:validate", app.getPath());
		// Exit code 1 when the runtime agent class is absent from the app.
		assertEquals(1, missing.code);
		assertTrue(missing.output, missing.output.contains("runtime agent com/blueware/agent/android/BlueWareAgent: MISSING"));
		// Copies the two runtime marker classes from the test classpath into the class directory,
		// so the second jar holds them next to the client.
		for (String marker : new String[] { "com/blueware/agent/android/BlueWareAgent", "com/pelrovo/agent/android/PelrovoAgent" }) {
			Path target = classes.resolve(marker + ".class");
			Files.createDirectories(target.getParent());
			Files.copy(getClass().getResourceAsStream("/" + marker + ".class"), target, StandardCopyOption.REPLACE_EXISTING);
		}
		AgentHarness.Run valid = AgentHarness.java(tmp.getRoot(), "-jar", agent(), "app:validate",
				AgentHarness.jar(classes, tmp.newFile("full.jar")).getPath());
		assertEquals(valid.output, 0, valid.code);
		// The count of 3 matches the client plus the two marker classes just copied in.
		assertTrue(valid.output, valid.output.contains("classes the agent rewrites: 3"));

		// adb:prefs:reset: the adb on PATH runs, its output and errors shown; without adb, reported
		File bin = tmp.newFolder("bin");
		File adb = new File(bin, "adb");
		// The script echoes its arguments to stdout and a line to stderr, so the output shows both
		// the adb command the agent built and that stderr is passed through.
		Files.write(adb.toPath(), "#!/bin/sh\necho \"adb $*\"\necho adb-stderr >&2\n".getBytes("UTF-8"));
		adb.setExecutable(true);
		// PATH puts the script's directory first, so this adb is the one found.
		AgentHarness.Run reset = AgentHarness.javaOnPath(tmp.getRoot(), bin.getPath() + ":/bin:/usr/bin", "-jar", agent(), "adb:prefs:reset", "com.demo");
		assertEquals(reset.output, 0, reset.code);
		assertTrue(reset.output, reset.output.contains("adb shell run-as com.demo rm -f shared_prefs/com.pelrovo.agent.android.events.xml"));
		assertTrue(reset.output, reset.output.contains("adb-stderr"));
		// PATH holds only an empty directory, so no adb resolves and the command exits with 1.
		AgentHarness.Run noAdb = AgentHarness.javaOnPath(tmp.getRoot(), tmp.newFolder("empty").getPath(), "-jar", agent(), "adb:prefs:reset", "com.demo");
		assertEquals(1, noAdb.code);
		assertTrue(noAdb.output, noAdb.output.contains("adb not found on PATH"));
	}
}
