package com.blueware.agent.compile;

import com.blueware.agent.compile.visitor.BlueWareClassVisitor;
import com.blueware.agent.compile.visitor.PelrovoClassVisitor;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassReader;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.ClassWriter;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.commons.AdviceAdapter;
import com.blueware.objectweb.asm.commons.Method;

import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The build-time agent's start and hub. As a Java agent (premain/agentmain) it rewrites the
 * build tools as they load (dx's dexer Main, Ant's DexExecTask, the Gradle builder's executeDx,
 * ProcessBuilder, Robolectric's InstrumentingClassLoader) so that they call its dispatcher, which
 * runs the app's classes through the instrumentation pipeline. As a program (main) it runs the
 * commands of CommandRegistry.
 */
public class RewriterAgent
{
	/** Left over from the obfuscated build: always false, the branches it guards never run. */
	public static boolean flowFlag = false;

	/** The system property under which the dispatcher's InvocationHandler is kept. */
	static final String DISPATCHER_PROPERTY = "com.blueware.agent.dispatcher";
	/**
	 * A call with this key stores its arguments as the disabled flag instead of naming a method.
	 */
	static final String DISABLED_FLAG_KEY = "SET_INSTRUMENTATION_DISABLED_FLAG";
	/**
	 * Internal names, slash-separated, as class-file transformers and ASM see them.
	 */
	static final String DX_MAIN = "com/android/dx/command/dexer/Main";
	static final String DEX_EXEC_TASK = "com/android/ant/DexExecTask";
	static final String PROCESS_BUILDER = "java/lang/ProcessBuilder";
	static final String ANDROID_BUILDER = "com/android/builder/core/AndroidBuilder";

	/** What the rewritten tool code reaches through DispatcherInvocationHandler. */
	public interface InvocationDispatcher
	{
		Object dispatch(String key, Object[] args) throws Exception;
	}

	/** Base of the tool-method rewriters: AdviceAdapter plus the dispatcher call builder. */
	public abstract static class BaseMethodVisitor extends AdviceAdapter
	{
		protected final String methodName;
		final BytecodeBuilder builder;

		protected BaseMethodVisitor(MethodVisitor mv, int access, String name, String desc)
		{
			super(mv, access, name, desc);
			this.methodName = name;
			// The builder emits through this visitor, so its code goes through the AdviceAdapter
			// chain.
			this.builder = new BytecodeBuilder(this);
		}
	}

	/**
	 * DX_MAIN and "processClass" give "com/android/dx/command/dexer/Main.processClass"; visitors
	 * and Dispatcher must build keys the same way.
	 */
	public static String getProxyInvocationKey(String className, String methodName)
	{
		return className + "." + methodName;
	}

	/** dx's Main: processClass hands its bytes to the dispatcher. */
	static ClassAdapter createAgentClassAdapter(ClassVisitor cv, Log log)
	{
		return new MethodTransformAdapter(log, cv, new ProcessClassHandlers(log));
	}

	/** ProcessBuilder: start reports the builder to the dispatcher. */
	static ClassAdapter createHookClassAdapter(ClassVisitor cv, Log log)
	{
		return new StartMethodAdapter(cv);
	}

	/** Ant's DexExecTask: execute stores the agent jar in the marker field. */
	static ClassAdapter createSecondaryClassAdapter(ClassVisitor cv, Log log)
	{
		Map<Method, MethodTransformer> transforms = new HashMap<Method, MethodTransformer>();
		// Method equality needs both name and descriptor, so only execute()V is matched.
		transforms.put(new Method("execute", "()V"), new DexExecTaskTransformer());
		return new MarkerFieldAdapter(log, cv, transforms);
	}

	/** The Gradle builder: no instrumentation while executeDx runs (pre-dexed libraries). */
	static ClassAdapter createTertiaryClassAdapter(ClassVisitor cv, Log log)
	{
		return new MethodTransformAdapter(log, cv, new ExecuteDxHandlers(log));
	}

	/** The class named by the option disable.class: no instrumentation while disable.method runs. */
	static ClassAdapter createParameterizedClassAdapter(ClassVisitor cv, Log log, Map<String, String> options)
	{
		// Only registered when both disable options are set; see createFactories.
		return new MethodTransformAdapter(log, cv, new DisabledFlagHandlers(options.get("disable.method")));
	}

	/** Options "a=1,b=2"; a key without a value gets "true". */
	static Map<String, String> parseOptions(String args)
	{
		Map<String, String> options = new HashMap<String, String>();
		if (args == null)
			return options;
		// "logfile=a.log, verbose" gives logfile -> "a.log" and verbose -> "true"; values cannot
		// hold commas, and later duplicates win.
		for (String part : args.split(","))
		{
			if (part.trim().length() == 0)
				continue;
			// Splits at the first '=', so "a=b=c" gives a -> "b=c".
			int eq = part.indexOf('=');
			if (eq < 0)
				options.put(part.trim(), "true");
			else
				options.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		return options;
	}

	static Log createLog(Map<String, String> options)
	{
		String file = options.get("logfile");
		return file != null ? new FileLog(options, file) : new ConsoleLog(options);
	}

	static Map<String, ClassAdapterFactory> createFactories(TransformerConfig config)
	{
		Map<String, ClassAdapterFactory> factories = new HashMap<String, ClassAdapterFactory>();
		factories.put(DX_MAIN, new AgentAdapterFactory(config, false));
		factories.put(DEX_EXEC_TASK, new SecondaryAdapterFactory(config, false));
		factories.put(PROCESS_BUILDER, new HookAdapterFactory(config, true));
		factories.put(ANDROID_BUILDER, new TertiaryAdapterFactory(config, false));
		factories.put(RobolectricUnitTestUtil.ROBOLECTRIC_CLASS_LOADER, new RobolectricAdapterFactory(config, true));
		String disabled = config.options.get("disable.class");
		if (disabled != null && config.options.get("disable.method") != null)
			factories.put(disabled.replace('.', '/'), new ParameterizedAdapterFactory(config, false));
		return factories;
	}

	/**
	 * False for class files whose constant pool has entries newer than Java 6 (method handles,
	 * invokedynamic, modules): ASM 3 misreads them, so they are never handed to it.
	 */
	static boolean readableByAsm3(byte[] bytes)
	{
		if (bytes.length < 10)
			return true; // too short to be a class: ASM reports it
		// constant_pool_count follows magic (4 bytes) and the minor and major versions (2 each);
		// entries run from 1 to count - 1.
		int count = ((bytes[8] & 0xFF) << 8) | (bytes[9] & 0xFF);
		int pos = 10;
		for (int i = 1; i < count && pos < bytes.length; i++)
		{
			int tag = bytes[pos] & 0xFF;
			switch (tag)
			{
			case 1:
				// Utf8: tag, a 2-byte length, then that many bytes; a length of 4 advances 7.
				pos += 3 + (((bytes[pos + 1] & 0xFF) << 8) | (bytes[pos + 2] & 0xFF));
				break;
			// Integer, Float, the field, method and interface refs, and NameAndType: the tag plus
			// 4 bytes.
			case 3: case 4: case 9: case 10: case 11: case 12:
				pos += 5;
				break;
			case 5: case 6:
				pos += 9;
				// Long and Double also take up the next pool slot.
				i++;
				break;
			// Class and String: the tag plus a 2-byte index.
			case 7: case 8:
				pos += 3;
				break;
			default:
				// Any other tag (method handle, method type, invokedynamic, module and later) is
				// one that ASM 3 cannot read.
				return false;
			}
		}
		// Also true when the pool runs past the end; ClassReader then reports it.
		return true;
	}

	/**
	 * Rewrites one tool class through its factory. Classes of a loader that can compute frames
	 * get fresh frames; bootstrap classes keep theirs (the code is added at entry only).
	 */
	static byte[] rewriteToolClass(ClassAdapterFactory factory, ClassLoader loader, byte[] bytes)
	{
		if (!readableByAsm3(bytes))
			throw new IllegalArgumentException("class file with invokedynamic or method handles, which ASM 3 cannot read");
		ClassReader reader = new ClassReader(bytes);
		// Bytes 6 and 7 are the major version; 50 is Java 6, the first version with StackMapTable
		// frames.
		int major = reader.readUnsignedShort(6);
		ClassWriter writer;
		int flags;
		if (loader != null && major >= 50)
		{
			// Frames are recomputed with the class's own loader, so the incoming ones are skipped.
			writer = new CommonSuperClassWriter(ClassWriter.COMPUTE_FRAMES, loader);
			flags = ClassReader.SKIP_FRAMES;
		}
		else
		{
			// Without a loader, the existing frames are kept; AdviceAdapter needs them expanded.
			writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			flags = ClassReader.EXPAND_FRAMES;
		}
		reader.accept(factory.create(writer), flags);
		return writer.toByteArray();
	}

	/**
	 * Runs one app class through the pipeline; the agent's own runtime marker classes get their
	 * mark and build id instead. Returns the bytes to use (the given ones when nothing changed).
	 */
	static byte[] instrumentClass(InstrumentationContext context, Log log, byte[] bytes)
	{
		if (!readableByAsm3(bytes))
		{
			log.warning("A class with invokedynamic or method handles (lambdas?), which ASM 3 cannot read, is left as it is");
			return bytes;
		}
		String name = null;
		try
		{
			// ClassReader can throw on malformed bytes; name then stays null and the pipeline
			// reports it.
			name = new ClassReader(bytes).getClassName();
		}
		catch (RuntimeException unreadable)
		{
			// the pipeline reports it and hands the bytes back
		}
		context.setClassName(name);
		// The agent's marker classes get their mark and are never run through the pipeline.
		if (BlueWareClassVisitor.MARKER_CLASS.equals(name) || PelrovoClassVisitor.MARKER_CLASS.equals(name))
			return markRuntimeClass(context, log, bytes, name);
		ClassData data = RobolectricUnitTestUtil.instrumentBytesChecked(context, log, bytes);
		// Returns the input array itself when unchanged, so callers can test identity.
		return data == null || !data.isModified() ? bytes : data.getMainClassBytes();
	}

	private static byte[] markRuntimeClass(InstrumentationContext context, Log log, byte[] bytes, String name)
	{
		// The shared context may still hold the previous class's state.
		context.reset();
		context.setClassName(name);
		ClassReader reader = new ClassReader(bytes);
		ClassWriter writer = new CommonSuperClassWriter(ClassWriter.COMPUTE_FRAMES, RewriterAgent.class.getClassLoader());
		ClassVisitor visitor = BlueWareClassVisitor.MARKER_CLASS.equals(name)
				? new BlueWareClassVisitor(writer, context, log)
				: new PelrovoClassVisitor(writer, context, log);
		reader.accept(visitor, ClassReader.SKIP_FRAMES);
		// An unmodified marker class hands back the input array.
		return context.isModified() ? writer.toByteArray() : bytes;
	}

	/** Where this agent's jar is, for child processes and DexExecTask. */
	static String agentJarPath()
	{
		try
		{
			// Null when the code source is missing or not a file URI; child java commands then get
			// no agent, and DexExecTask gets null.
			return new File(RewriterAgent.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The agent's side of the rewritten tools' calls. */
	static final class Dispatcher implements InvocationDispatcher
	{
		private final Log log;
		private final String agentJar;
		private final String agentArgs;
		private final InstrumentationContext context = new InstrumentationContext();
		/** Non-null while a method that turns instrumentation off runs. */
		private volatile Object disabledFlag;

		Dispatcher(Log log, String agentJar, String agentArgs)
		{
			this.log = log;
			this.agentJar = agentJar;
			this.agentArgs = agentArgs;
		}

		public Object dispatch(String key, Object[] args)
		{
			if (DISABLED_FLAG_KEY.equals(key))
			{
				// Any non-null array counts as disabled, even an empty one.
				disabledFlag = args;
				return null;
			}
			if (key.equals(getProxyInvocationKey(DX_MAIN, "processClass"))
					|| key.equals(getProxyInvocationKey(RobolectricUnitTestUtil.ROBOLECTRIC_CLASS_LOADER, "getByteCode")))
			{
				// Both hooked methods pass the class name at index 0 and its bytes at index 1.
				byte[] bytes = (byte[]) args[1];
				if (disabledFlag != null)
				{
					log.debug("Instrumentation disabled: " + args[0]);
					return bytes;
				}
				// One context serves every call, so class rewrites run one at a time.
				synchronized (context)
				{
					return instrumentClass(context, log, bytes);
				}
			}
			if (key.startsWith(PROCESS_BUILDER + "."))
			{
				// command() is the builder's live list, so the edit reaches the started process.
				addAgent(((ProcessBuilder) args[0]).command());
				return null;
			}
			if (key.startsWith(DEX_EXEC_TASK + "."))
				return agentJar;
			log.warning("Unknown dispatcher key " + key);
			return null;
		}

		/** A child java command gets this agent, with the same options. */
		private void addAgent(List<String> command)
		{
			if (command.isEmpty() || agentJar == null)
				return;
			// Only the file name is compared, so a full path to java matches.
			String program = new File(command.get(0)).getName();
			if (!program.equals("java") && !program.equals("java.exe"))
				return;
			String option = "-javaagent:" + agentJar;
			for (String arg : command)
			{
				// Already present, with or without options, so the agent is added at most once.
				if (arg.startsWith(option))
					return;
			}
			// Index 1 puts it before every other argument: java -cp x Main becomes java
			// -javaagent:JAR=OPTS -cp x Main.
			command.add(1, agentArgs == null || agentArgs.length() == 0 ? option : option + "=" + agentArgs);
			log.info("Added the agent to " + command);
		}
	}

	/** Rewrites the tool classes that have a factory. */
	static final class ToolTransformer implements ClassFileTransformer
	{
		private final Map<String, ClassAdapterFactory> factories;
		private final Log log;

		ToolTransformer(Map<String, ClassAdapterFactory> factories, Log log)
		{
			this.factories = factories;
			this.log = log;
		}

		public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes)
		{
			// className can be null; returning null from transform means unchanged.
			ClassAdapterFactory factory = className == null ? null : factories.get(className);
			// A retransform is only rewritten by factories that allow it.
			if (factory == null || (redefined != null && !factory.isRetransformOkay()))
				return null;
			try
			{
				byte[] rewritten = rewriteToolClass(factory, loader, bytes);
				log.info("Rewrote " + className);
				return rewritten;
			}
			catch (Throwable t)
			{
				// ASM 3 cannot read class files with invokedynamic (e.g. a Java 9+ ProcessBuilder)
				log.warning("Unable to rewrite " + className + ": " + t);
				// Null keeps the original bytes, so the tool still loads unrewritten.
				return null;
			}
		}
	}

	public static void premain(String agentArgs, Instrumentation instrumentation)
	{
		start(agentArgs, instrumentation);
	}

	public static void agentmain(String agentArgs, Instrumentation instrumentation)
	{
		start(agentArgs, instrumentation);
	}

	private static void start(String agentArgs, Instrumentation instrumentation)
	{
		Map<String, String> options = parseOptions(agentArgs);
		Log log = createLog(options);
		TransformerConfig config = new TransformerConfig(log, options);
		Map<String, ClassAdapterFactory> factories = createFactories(config);
		Dispatcher dispatcher = new Dispatcher(log, agentJarPath(), agentArgs);
		// Set before the transformer is added: rewritten code reads the property on every call and
		// would otherwise get null.
		System.getProperties().put(DISPATCHER_PROPERTY, RobolectricUnitTestUtil.createRobolectricInvocationHandler(dispatcher));
		// true allows the already loaded classes below to be retransformed.
		instrumentation.addTransformer(new ToolTransformer(factories, log), true);
		// Tool classes loaded before the agent started only pick up the transformer here.
		for (Class<?> loaded : instrumentation.getAllLoadedClasses())
		{
			// Class names are dotted; the factory keys are internal names.
			ClassAdapterFactory factory = factories.get(loaded.getName().replace('.', '/'));
			if (factory != null && factory.isRetransformOkay() && instrumentation.isModifiableClass(loaded))
			{
				try
				{
					instrumentation.retransformClasses(loaded);
				}
				catch (Throwable t)
				{
					// A failed retransform leaves that class as it was; the others still go on.
					log.warning("Unable to retransform " + loaded.getName() + ": " + t);
				}
			}
		}
		log.info("Agent started, build id " + BlueWareClassVisitor.getBuildId());
	}

	/** java -jar agent.jar COMMAND ARGS... */
	public static void main(String[] args) throws Exception
	{
		CommandRegistry commands = new CommandRegistry();
		// A missing or unknown command name prints the usage and exits with 2.
		Command command = args.length == 0 ? null : commands.get(args[0]);
		if (command == null)
		{
			System.err.println("usage: java -jar agent.jar " + commands.keySet() + " ARGS...");
			System.exit(2);
		}
		// The options come from the system property blueware.options and are parsed like agent
		// options.
		Log log = new ConsoleLog(parseOptions(System.getProperty("blueware.options")));
		// The command's return value becomes the exit code; its arguments exclude the command
		// name.
		System.exit(command.run(log, Arrays.copyOfRange(args, 1, args.length)));
	}
}
