/*
 * Runs the agent's per-class rewrite on WebChromeClient subclasses and on the runtime's marker
 * classes. A subclass that overrides onProgressChanged gets the hook put before its own body, and
 * one that doesn't gets a generated override. The marker classes are rewritten, defined in a fresh
 * loader and called by reflection, so their static methods return what the rewrite stamped in.
 */
package com.blueware.agent.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blueware.agent.compile.visitor.BlueWareClassVisitor;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WebChromeClient subclasses gain their progress hook; the runtime's marker and build id are stamped. */
public class WebChromeAndMarkerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The hook in ClassView's "owner.name" form, looked for in the rewritten onProgressChanged.
	 */
	static final String HOOK = "com/blueware/agent/android/util/performance/WebChromApi.onProgressChanged";
	static final String PROGRESS = "onProgressChanged(Landroid/webkit/WebView;I)V";

	@Test
	public void webChromeClientsGainTheProgressHook() throws Exception {
		Map<String, String> src = new LinkedHashMap<>();
		src.put("demo.Chrome", "package demo; public class Chrome extends android.webkit.WebChromeClient {\n"
				+ " public int last; public void onProgressChanged(android.webkit.WebView v, int p) { last = p; } }");
		src.put("demo.PlainChrome", "package demo; public class PlainChrome extends android.webkit.WebChromeClient { }");
		Path classes = AgentHarness.compile(tmp.getRoot().toPath(), src);
		RecordingLog log = new RecordingLog();
		InstrumentationContext context = new InstrumentationContext();

		ClassView overriding = new ClassView(RewriterAgent.instrumentClass(context, log, AgentHarness.classBytes(classes, "demo.Chrome")));
		// Index 0 builds an adapter, index 1 is the hook and index 2 is the original write to
		// last.
		List<String> code = overriding.code(PROGRESS);
		// the hook runs first, then the method's own body
		assertEquals("com/blueware/agent/android/util/performance/WebViewAdapterFactory.newWebViewAdapter", code.get(0));
		assertEquals(HOOK, code.get(1));
		assertEquals("field last", code.get(2));

		ClassView generated = new ClassView(RewriterAgent.instrumentClass(context, log, AgentHarness.classBytes(classes, "demo.PlainChrome")));
		// a generated override calls super first, then the hook
		List<String> gen = generated.code(PROGRESS);
		assertEquals("android/webkit/WebChromeClient.onProgressChanged", gen.get(0));
		// Index 1 is not checked, so any single recorded call may sit between the super call and
		// the hook.
		assertEquals(HOOK, gen.get(2));
		assertTrue(log.has("info Rewriting demo/PlainChrome"));
	}

	@Test
	public void runtimeMarkerAndBuildIdAreStamped() throws Exception {
		RecordingLog log = new RecordingLog();
		// The class bytes come from the copy of the runtime class on the test classpath.
		Class<?> blue = defineRewritten("com.blueware.agent.android.BlueWareAgent", log);
		assertEquals(true, blue.getMethod("isInstrumented").invoke(null));
		// The stamped build id must equal the value the visitor reports in this JVM.
		assertEquals(BlueWareClassVisitor.getBuildId(), blue.getMethod("getBuildId").invoke(null));
		Class<?> pelrovo = defineRewritten("com.pelrovo.agent.android.PelrovoAgent", log);
		assertEquals(true, pelrovo.getMethod("isInstrumented").invoke(null));
		assertTrue(log.has("info Marking blueware agent as instrumented"));
		assertTrue(log.has("info Marking pelrovo agent as instrumented"));
		assertTrue(log.has("info Setting build identifier to " + BlueWareClassVisitor.getBuildId()));
	}

	/**
	 * Reads a class from the test resources, rewrites it with a fresh context and defines it in a
	 * loader of its own.
	 */
	private Class<?> defineRewritten(final String name, Log log) throws Exception {
		byte[] original;
		try (InputStream in = getClass().getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
			original = in.readAllBytes();
		}
		final byte[] bytes = RewriterAgent.instrumentClass(new InstrumentationContext(), log, original);
		// With a null parent, the loader defines this one class from the rewritten bytes even
		// though the original is on the test classpath, and the class sees only bootstrap classes.
		return new ClassLoader(null) {
			Class<?> define() {
				return defineClass(name, bytes, 0, bytes.length);
			}
		}.define();
	}
}
