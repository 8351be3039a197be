/*
 * Checks the agent's rewrites of build tools' classes and the dispatcher behind them. The
 * rewritten methods shown here fetch an InvocationHandler stored under DISPATCHER_PROPERTY in the
 * system properties and invoke it with a key naming the hooked method. The tests call that same
 * handler directly with those keys. The fields build a config, a dispatcher that knows the agent
 * jar and its options, and the handler wrapping it, and the property is removed after each test.
 */
package com.blueware.agent.compile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tool hooks. ProcessBuilder: ASM 3 cannot read the JDK 9+ ProcessBuilder
 * (it has invokedynamic), so the rewrite of start is shown on a Java 7 class with a start method,
 * and the dispatcher is called as that injected code calls it, with a real ProcessBuilder.
 */
public class ToolHooksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final RecordingLog log = new RecordingLog();
	private final TransformerConfig config = new TransformerConfig(log, new HashMap<String, String>());
	/**
	 * The jar path and the "debug" option string are what the dispatcher adds to child java
	 * commands, as the expected command below shows.
	 */
	private final RewriterAgent.Dispatcher dispatcher = new RewriterAgent.Dispatcher(log, AgentHarness.AGENT_JAR.getAbsolutePath(), "debug");
	private final InvocationHandler handler = RobolectricUnitTestUtil.createRobolectricInvocationHandler(dispatcher);

	@After
	public void removeDispatcher() {
		// System properties are JVM-wide, so a handler left there would still be found by
		// rewritten code run in later tests.
		System.getProperties().remove(RewriterAgent.DISPATCHER_PROPERTY);
	}

	@Test
	public void childJavaCommandCarriesTheAgent() throws Throwable {
		Path classes = AgentHarness.compile(tmp.newFolder("src").toPath(), Collections.singletonMap("demo.Launcher",
				"package demo; public class Launcher { public Process start() throws java.io.IOException { return null; } }"));
		// Launcher only has ProcessBuilder's start name and return type, and that is enough for
		// the hook adapter to rewrite its start method.
		byte[] rewritten = RewriterAgent.rewriteToolClass(new HookAdapterFactory(config, true), null, AgentHarness.classBytes(classes, "demo.Launcher"));
		// An exact list: the body fetches the handler from the system properties and invokes it
		// with the hook's key, with no other call added.
		assertEquals(Arrays.asList("java/lang/System.getProperties", "ldc " + RewriterAgent.DISPATCHER_PROPERTY, "java/util/Properties.get",
				"ldc java/lang/ProcessBuilder.start", "java/lang/reflect/InvocationHandler.invoke"),
				new ClassView(rewritten).code("start()Ljava/lang/Process;"));

		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		ProcessBuilder pb = new ProcessBuilder(java, "-version").redirectErrorStream(true);
		// The same builder goes through twice, yet the command below holds -javaagent once, so the
		// option is not added when it is already there.
		handler.invoke("java/lang/ProcessBuilder.start", null, new Object[] { pb });
		handler.invoke("java/lang/ProcessBuilder.start", null, new Object[] { pb });
		// The option goes right after the java executable and before the program's own arguments,
		// with "=debug" carrying the dispatcher's options.
		assertEquals(Arrays.asList(java, "-javaagent:" + AgentHarness.AGENT_JAR.getAbsolutePath() + "=debug", "-version"), pb.command());
		Process child = pb.start();
		String out = new String(child.getInputStream().readAllBytes(), "UTF-8");
		child.waitFor();
		// The child JVM, started with the agent, prints its startup line; redirectErrorStream
		// merges stderr into the stream read here.
		assertTrue(out, out.contains("[blueware.info] Agent started"));

		// other programs are left as they are
		ProcessBuilder other = new ProcessBuilder("sh", "-c", "true");
		// A command that is not the java executable passes through with its arguments unchanged.
		handler.invoke("java/lang/ProcessBuilder.start", null, new Object[] { other });
		assertEquals(Arrays.asList("sh", "-c", "true"), other.command());
	}

	@Test
	public void robolectric3GetByteCodeIsRewritten() throws Exception {
		File jar = new File(AgentHarness.HOSTS, "robolectric-3.0.jar");
		byte[] bytes;
		try (ZipFile zip = new ZipFile(jar)) {
			// Reads the real class loader shipped in that Robolectric jar, so the rewrite is
			// checked against the tool's own bytes.
			bytes = zip.getInputStream(zip.getEntry(RobolectricUnitTestUtil.ROBOLECTRIC_CLASS_LOADER + ".class")).readAllBytes();
		}
		byte[] rewritten = RewriterAgent.rewriteToolClass(new RobolectricAdapterFactory(config, true), getClass().getClassLoader(), bytes);
		List<String> code = new ClassView(rewritten).code("getByteCode(Ljava/lang/String;)[B");
		// Anchors on the readBytes call in getByteCode; the seven entries after it are the
		// inserted code.
		int read = code.indexOf("org/robolectric/util/Util.readBytes");
		// The inserted code first checks the class name with String.contains against the constant
		// "Test", then fetches the handler and invokes it with the getByteCode key.
		assertEquals(Arrays.asList("ldc Test", "java/lang/String.contains", "java/lang/System.getProperties", "ldc " + RewriterAgent.DISPATCHER_PROPERTY,
				"java/util/Properties.get", "ldc org/robolectric/internal/bytecode/InstrumentingClassLoader.getByteCode",
				"java/lang/reflect/InvocationHandler.invoke"), code.subList(read + 1, read + 8));
	}

	@Test
	public void dexExecTaskGetsTheAgentJarAndExecuteDxTurnsInstrumentationOff() throws Exception {
		Map<String, String> src = new LinkedHashMap<>();
		src.put("com.android.ant.DexExecTask", "package com.android.ant; public class DexExecTask { public void execute() { } }");
		src.put("com.android.builder.core.AndroidBuilder",
				"package com.android.builder.core; public class AndroidBuilder { public void executeDx(Runnable dx) { dx.run(); } }");
		src.put("demo.Client", "package demo; public class Client extends android.webkit.WebViewClient { }");
		Path classes = AgentHarness.compile(tmp.newFolder("src").toPath(), src);
		// Installed so that the rewritten classes, when run, find the dispatcher; the After method
		// removes it.
		System.getProperties().put(RewriterAgent.DISPATCHER_PROPERTY, handler);
		// Factories are keyed by internal class name, hence the dot-to-slash replace below.
		Map<String, ClassAdapterFactory> factories = RewriterAgent.createFactories(config);
		final Map<String, byte[]> rewritten = new HashMap<>();
		// Only the two tool classes are rewritten; the client stays as compiled input for dx's
		// hook.
		for (String name : src.keySet())
			if (!name.startsWith("demo"))
				rewritten.put(name, RewriterAgent.rewriteToolClass(factories.get(name.replace('.', '/')), getClass().getClassLoader(),
						AgentHarness.classBytes(classes, name)));
		// loadClass asks the parent first, and the tool classes are not on the test classpath, so
		// findClass defines them from the rewritten map while everything else resolves through the
		// parent.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				byte[] b = rewritten.get(name);
				if (b == null)
					throw new ClassNotFoundException(name);
				return defineClass(name, b, 0, b.length);
			}
		};

		Object task = loader.loadClass("com.android.ant.DexExecTask").getConstructor().newInstance();
		// Running the rewritten execute sets a field that the rewrite adds to the task, holding
		// the agent jar's path.
		task.getClass().getMethod("execute").invoke(task);
		java.lang.reflect.Field marker = task.getClass().getDeclaredField("BlueWareAgentFile");
		marker.setAccessible(true);
		assertEquals(AgentHarness.AGENT_JAR.getAbsolutePath(), marker.get(task));

		final byte[] client = AgentHarness.classBytes(classes, "demo.Client");
		final Object[] during = new Object[1];
		Object builder = loader.loadClass("com.android.builder.core.AndroidBuilder").getConstructor().newInstance();
		// The lambda runs the processClass hook while executeDx is in progress.
		builder.getClass().getMethod("executeDx", Runnable.class).invoke(builder, (Runnable) () -> during[0] = processClass(client));
		// During executeDx the hook hands back the input array untouched, so instrumentation is
		// off for that span.
		assertSame(client, during[0]);
		// Once executeDx has returned, the same call rewrites the class, so the switch-off ends
		// with executeDx.
		byte[] after = (byte[]) processClass(client);
		assertNotSame(client, after);
		assertTrue(new ClassView(after).fields.contains("_api$_"));
	}

	private Object processClass(byte[] bytes) {
		try {
			// Calls the handler as dx's rewritten processClass would, with the entry name and its
			// bytes; anything invoke throws becomes a test failure.
			return handler.invoke("com/android/dx/command/dexer/Main.processClass", null, new Object[] { "demo/Client.class", bytes });
		} catch (Throwable t) {
			throw new AssertionError(t);
		}
	}
}
