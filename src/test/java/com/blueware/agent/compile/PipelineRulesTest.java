/*
 * Runs single classes through the agent's per-class entry points and checks each outcome.
 * instrumentBytesChecked returns null for a class it leaves alone and a ClassData for one it has
 * read. instrumentClass returns the very input array when nothing changes. One
 * InstrumentationContext and one RecordingLog serve each test's calls, so logged lines build up
 * across them, and ClassView reads rewritten bytes back to compare the exact calls that were
 * inserted.
 */
package com.blueware.agent.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The per-class pipeline's skips, failures, halts and rewrites. */
public class PipelineRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared start of a direct WebViewClient subclass with an onPageFinished override; each caller
	 * appends its own members and the closing brace.
	 */
	static final String CLIENT_BODY = " extends android.webkit.WebViewClient {"
			+ " public void onPageFinished(android.webkit.WebView v, String u) { } ";

	@Test
	public void skippedExcludedBrokenAndHaltingClasses() throws Exception {
		Map<String, String> src = new LinkedHashMap<>();
		// The annotation sits on one method only, yet the null below shows the whole class is left
		// alone.
		src.put("com.blueware.agent.compile.Skipped", "package com.blueware.agent.compile; public class Skipped" + CLIENT_BODY
				+ " @SkipInstrumentation void quiet() { } }");
		// Placed in the agent's runtime package, which the pipeline leaves alone whatever the
		// class contains.
		src.put("com.blueware.agent.android.Own", "package com.blueware.agent.android; public class Own" + CLIENT_BODY + "}");
		Path classes = AgentHarness.compile(tmp.newFolder("a").toPath(), src);
		RecordingLog log = new RecordingLog();
		InstrumentationContext context = new InstrumentationContext();

		// @SkipInstrumentation on a method and the excluded runtime package: left alone
		assertNull(RobolectricUnitTestUtil.instrumentBytesChecked(context, log, AgentHarness.classBytes(classes, "com.blueware.agent.compile.Skipped")));
		assertNull(RobolectricUnitTestUtil.instrumentBytesChecked(context, log, AgentHarness.classBytes(classes, "com.blueware.agent.android.Own")));

		// a broken class comes back unchanged, with the error logged
		byte[] broken = Arrays.copyOf(AgentHarness.classBytes(classes, "com.blueware.agent.android.Own"), 40);
		ClassData data = RobolectricUnitTestUtil.instrumentBytesChecked(context, log, broken);
		// The same array object comes back and isModified is false, so a parse failure is logged
		// and does not stop the build.
		assertSame(broken, data.getMainClassBytes());
		assertFalse(data.isModified());
		assertTrue(log.has("error Unfortunately, an error has occurred"));

		// a class with a lambda is never handed to ASM 3
		byte[] lambda = AgentHarness.classBytes(AgentHarness.compile(tmp.newFolder("l").toPath(), Collections.singletonMap("demo.Lambda",
				"package demo; public class Lambda" + CLIENT_BODY + " Runnable r = () -> { }; }"), "8"), "demo.Lambda");
		// Returned unchanged with a warning, not halted.
		assertSame(lambda, RewriterAgent.instrumentClass(context, log, lambda));
		assertTrue(log.has("warn A class with invokedynamic"));

		// a class newer than Java 8 halts the build
		Path java9 = tmp.newFolder("b").toPath();
		Path c9 = AgentHarness.compile(java9, Collections.singletonMap("demo.New", "package demo; public class New { int x; }"), "9");
		// Unlike the cases above, a halt escapes instrumentBytesChecked as a RuntimeException that
		// wraps the HaltBuildException, so the caller cannot carry on.
		try {
			RobolectricUnitTestUtil.instrumentBytesChecked(context, log, AgentHarness.classBytes(c9, "demo.New"));
			fail("the build goes on");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof HaltBuildException);
			assertTrue(e.getCause().getMessage().contains("compiled for Java 9"));
		}
	}

	@Test
	public void tracesWrapsAndAnnotatesOnce() throws Exception {
		Map<String, String> src = new LinkedHashMap<>();
		src.put("demo.Main", "package demo; public class Main extends android.app.Activity {"
				+ " protected void onCreate(android.os.Bundle b) { super.onCreate(b); }"
				+ " @com.blueware.agent.android.instrumentation.Trace void work() { }"
				+ " java.net.URLConnection open(java.net.URL u) throws java.io.IOException { return u.openConnection(); } }");
		src.put("demo.Task", "package demo; public class Task extends android.os.AsyncTask<String, Void, String> {"
				+ " protected String doInBackground(String... s) { return s[0]; } }");
		Path classes = AgentHarness.compile(tmp.getRoot().toPath(), src);
		InstrumentationContext context = new InstrumentationContext();
		RecordingLog log = new RecordingLog();
		String tm = "com/blueware/agent/android/tracing/TraceMachine.";

		byte[] main = RewriterAgent.instrumentClass(context, log, AgentHarness.classBytes(classes, "demo.Main"));
		ClassView view = new ClassView(main);
		// Each wrap pushes the "class#method" name before enterMethod and again before exitMethod,
		// around the original super call. Because the list is exact, it also shows that nothing
		// else was added to onCreate.
		assertEquals(Arrays.asList("ldc demo.Main#onCreate", tm + "enterMethod", "android/app/Activity.onCreate", "ldc demo.Main#onCreate", tm + "exitMethod"),
				view.code("onCreate(Landroid/os/Bundle;)V"));
		// A method of any name carrying the Trace annotation is traced as well.
		assertTrue(view.code("work()V").contains(tm + "enterMethod"));
		// The original openConnection call stays and is followed directly by a call to the
		// instrumentation's static openConnection.
		assertEquals(Arrays.asList("java/net/URL.openConnection", "com/blueware/agent/android/instrumentation/URLConnectionInstrumentation.openConnection"),
				view.code("open(Ljava/net/URL;)Ljava/net/URLConnection;"));
		// This class-level marker is what makes the second run below return null.
		assertTrue(view.annotations.contains("Lcom/blueware/agent/android/instrumentation/Instrumented;"));
		// an instrumented class is not instrumented again
		assertNull(RobolectricUnitTestUtil.instrumentBytesChecked(context, log, main));

		// As an AsyncTask subclass, the compiled class also has a bridge doInBackground over
		// Object[] that forwards to the String[] method.
		ClassView task = new ClassView(RewriterAgent.instrumentClass(context, log, AgentHarness.classBytes(classes, "demo.Task")));
		// The String[] method, which holds the real body, gets the trace exit.
		assertTrue(task.code("doInBackground([Ljava/lang/String;)Ljava/lang/String;").contains(tm + "exitMethod"));
		// the bridge method is left as it is
		assertFalse(task.code("doInBackground([Ljava/lang/Object;)Ljava/lang/Object;").contains(tm + "enterMethod"));
	}

	@Test
	public void webViewClientRewriteIsOncePerClassAndOnlyForDirectSubclasses() throws Exception {
		Map<String, String> src = new LinkedHashMap<>();
		src.put("demo.Client", "package demo; public class Client" + CLIENT_BODY + "}");
		src.put("demo.SubClient", "package demo; public class SubClient extends Client { }");
		src.put("demo.Plain", "package demo; public class Plain { }");
		Path classes = AgentHarness.compile(tmp.getRoot().toPath(), src);
		InstrumentationContext context = new InstrumentationContext();
		RecordingLog log = new RecordingLog();
		byte[] client = AgentHarness.classBytes(classes, "demo.Client");
		// Client declares no fields, so a field list of exactly one entry shows that the rewrite
		// added a single field.
		ClassView view = new ClassView(RewriterAgent.instrumentClass(context, log, client));
		assertEquals(Collections.singletonList("_api$_"), view.fields);
		// The generated override calls the WebViewClient version, so the parent's behavior is
		// kept.
		assertTrue(view.code("shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z")
				.contains("android/webkit/WebViewClient.shouldOverrideUrlLoading"));
		// indirect subclasses and other classes stay as they are
		byte[] sub = AgentHarness.classBytes(classes, "demo.SubClient");
		// SubClient extends Client, not WebViewClient, so its array comes back untouched.
		assertSame(sub, RewriterAgent.instrumentClass(context, log, sub));
		byte[] plain = AgentHarness.classBytes(classes, "demo.Plain");
		assertSame(plain, RewriterAgent.instrumentClass(context, log, plain));
	}
}
