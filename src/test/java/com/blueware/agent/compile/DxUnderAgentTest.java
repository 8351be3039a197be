/*
 * Starts dx's dexer in a child JVM with the agent attached, feeds it a jar of compiled classes and
 * inspects the dex it writes. The agent rewrites dx's Main, then rewrites each input class as dx
 * reads it. The second case shows that a class compiled for a Java version above 8 makes the dx
 * run fail.
 */
package com.blueware.agent.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** dx 1.7, run under the agent, dexes the classes the agent rewrote. */
public class DxUnderAgentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Extends WebViewClient directly and overrides only onPageFinished, so the rewrite has to
	 * generate shouldOverrideUrlLoading itself.
	 */
	static final String CLIENT = "package demo;\n"
			+ "import android.webkit.WebView;\nimport android.webkit.WebViewClient;\n"
			+ "public class DemoClient extends WebViewClient {\n"
			+ "  public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); }\n"
			+ "}\n";

	@Test
	public void dxDexesTheRewrittenWebViewClient() throws Exception {
		Path dir = tmp.getRoot().toPath();
		Path classes = AgentHarness.compile(dir, Collections.singletonMap("demo.DemoClient", CLIENT));
		AgentHarness.stampJava6(classes);
		File in = AgentHarness.jar(classes, new File(tmp.getRoot(), "in.jar"));
		File dex = new File(tmp.getRoot(), "classes.dex");

		// With -javaagent the agent starts before dx's main class is loaded, which lets it rewrite
		// dx's Main; the harness returns the exit code and the combined output.
		AgentHarness.Run run = AgentHarness.java(tmp.getRoot(), "-javaagent:" + AgentHarness.AGENT_JAR.getAbsolutePath(),
				"-cp", new File(AgentHarness.HOSTS, "dx.jar").getAbsolutePath(),
				"com.android.dx.command.dexer.Main", "--output=" + dex, in.getPath());

		assertEquals(run.output, 0, run.code);
		// Both log lines must appear: the first from rewriting the tool class, the second from the
		// per-class hook running inside dx.
		assertTrue(run.output, run.output.contains("Rewrote com/android/dx/command/dexer/Main"));
		assertTrue(run.output, run.output.contains("Rewriting demo/DemoClient"));
		// The dex is searched as raw bytes, since it stores names and type descriptors as strings.
		byte[] bytes = Files.readAllBytes(dex.toPath());
		// the dex holds the added field, the hook calls and the generated shouldOverrideUrlLoading
		assertTrue(AgentHarness.contains(bytes, "_api$_"));
		assertTrue(AgentHarness.contains(bytes, "Lcom/blueware/agent/android/util/performance/PelrovoWebViewClientApi;"));
		assertTrue(AgentHarness.contains(bytes, "newWebViewAdapter"));
		assertTrue(AgentHarness.contains(bytes, "shouldOverrideUrlLoading"));
		assertTrue(AgentHarness.contains(bytes, "Lcom/blueware/agent/android/instrumentation/Instrumented;"));
	}

	@Test
	public void aHaltingClassStopsDx() throws Exception {
		// Compiled with target 9, above the Java 8 limit the agent accepts.
		Path classes = AgentHarness.compile(tmp.getRoot().toPath(), Collections.singletonMap("demo.New", "package demo; public class New { int x; }"), "9");
		File in = AgentHarness.jar(classes, new File(tmp.getRoot(), "in.jar"));
		AgentHarness.Run run = AgentHarness.java(tmp.getRoot(), "-javaagent:" + AgentHarness.AGENT_JAR.getAbsolutePath(),
				"-cp", new File(AgentHarness.HOSTS, "dx.jar").getAbsolutePath(),
				"com.android.dx.command.dexer.Main", "--output=" + new File(tmp.getRoot(), "classes.dex"), in.getPath());
		// Any nonzero exit counts; what matters is that the HaltBuildException message, naming the
		// class and its version, comes out of the dx run.
		assertTrue(run.output, run.code != 0);
		assertTrue(run.output, run.output.contains("HaltBuildException: demo/New is compiled for Java 9"));
	}
}
