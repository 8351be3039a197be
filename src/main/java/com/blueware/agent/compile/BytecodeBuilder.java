package com.blueware.agent.compile;

import com.blueware.objectweb.asm.Opcodes;
import com.blueware.objectweb.asm.Type;
import com.blueware.objectweb.asm.commons.GeneratorAdapter;
import com.blueware.objectweb.asm.commons.Method;

/**
 * Emits the call into the agent's dispatcher from a rewritten tool method. The dispatcher is a
 * java.lang.reflect.InvocationHandler kept in the system properties, so bootstrap classes such as
 * ProcessBuilder reach it without naming an agent class. The emitted call is
 * handler.invoke(key, null, args).
 */
final class BytecodeBuilder
{
	/**
	 * invoke needs this stack order: handler, key, null Method, Object[]; the builder steps must
	 * run in that order.
	 */
	private static final Type HANDLER = Type.getObjectType("java/lang/reflect/InvocationHandler");
	private static final Type OBJECT = Type.getObjectType("java/lang/Object");

	private final GeneratorAdapter mv;

	BytecodeBuilder(GeneratorAdapter mv)
	{
		this.mv = mv;
	}

	BytecodeBuilder loadInvocationDispatcher()
	{
		mv.invokeStatic(Type.getObjectType("java/lang/System"), new Method("getProperties", "()Ljava/util/Properties;"));
		mv.push(RewriterAgent.DISPATCHER_PROPERTY);
		mv.invokeVirtual(Type.getObjectType("java/util/Properties"), new Method("get", "(Ljava/lang/Object;)Ljava/lang/Object;"));
		// Null when the property is unset; the later invokeinterface then throws
		// NullPointerException.
		mv.checkCast(HANDLER);
		return this;
	}

	/** The key goes in the handler's proxy slot; the Method slot stays null. */
	BytecodeBuilder loadInvocationDispatcherKey(String key)
	{
		mv.push(key);
		mv.visitInsn(Opcodes.ACONST_NULL);
		return this;
	}

	/** An Object[] whose elements the loaders push, one each. */
	BytecodeBuilder loadArray(Runnable... loaders)
	{
		// Two loaders give new Object[2], filled at index 0 and then 1.
		mv.push(loaders.length);
		mv.newArray(OBJECT);
		for (int i = 0; i < loaders.length; i++)
		{
			// Keeps the array reference under the index and element, since aastore consumes all
			// three.
			mv.dup();
			mv.push(i);
			// Each loader must push exactly one reference; a primitive would fail verification.
			loaders[i].run();
			mv.arrayStore(OBJECT);
		}
		return this;
	}

	/** The method's own arguments, boxed, as an Object[]. */
	BytecodeBuilder loadArgumentsArray(String desc)
	{
		mv.loadArgArray();
		return this;
	}

	/** getByteCode's class name and the bytes it has just read (local 5). */
	BytecodeBuilder loadArgumentsArray4Robolectric()
	{
		return loadArray(new Runnable()
		{
			public void run()
			{
				mv.loadArg(0);
			}
		}, new Runnable()
		{
			public void run()
			{
				mv.loadLocal(5);
			}
		});
	}

	BytecodeBuilder loadNull()
	{
		mv.visitInsn(Opcodes.ACONST_NULL);
		return this;
	}

	/** Calls the dispatcher and drops its result. */
	BytecodeBuilder invokeDispatcher()
	{
		return invokeDispatcher(true);
	}

	/** Calls the dispatcher; with popResult false its result stays on the stack. */
	BytecodeBuilder invokeDispatcher(boolean popResult)
	{
		mv.invokeInterface(HANDLER, new Method("invoke",
				"(Ljava/lang/Object;Ljava/lang/reflect/Method;[Ljava/lang/Object;)Ljava/lang/Object;"));
		if (popResult)
			mv.pop();
		return this;
	}
}
