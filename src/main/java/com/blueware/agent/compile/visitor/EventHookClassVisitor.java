package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;
import com.blueware.objectweb.asm.commons.Method;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the event hooks: in a direct subclass of one of the base classes, each target method
 * the class overrides gets the subclass's injected code at entry; each target it does not
 * override is generated as a public override that calls super and then the injected code.
 */
public abstract class EventHookClassVisitor extends ClassAdapter
{
	/** Left over from the obfuscated build: always false. */
	public static boolean flowFlag = false;

	protected final InstrumentationContext context;
	protected final Log log;
	private final Set<String> baseClasses;
	private final Map<Method, Method> hooks;
	/**
	 * Filled in visitMethod and read in visitEnd, which ASM calls only after every method has been
	 * visited.
	 */
	private final Set<Method> overridden = new HashSet<Method>();
	String superName;
	private boolean active;

	public EventHookClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log, Set<String> baseClasses, Map<Method, Method> hooks)
	{
		super(cv);
		this.context = context;
		this.log = log;
		this.baseClasses = baseClasses;
		this.hooks = hooks;
	}

	/** Which kind of hook this is, for the log. */
	protected abstract int getHookType();

	/** Emits the hook call into a target method (target → hook). */
	protected abstract void injectCode(com.blueware.objectweb.asm.commons.GeneratorAdapter adapter, Method target, Method hook);

	/** True for a mapped method that the subclass wants left without its hook. */
	protected abstract boolean checkMethod(String name, String desc);

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
	{
		this.superName = superName;
		// Only the direct superclass counts. A null superName never matches.
		active = superName != null && baseClasses.contains(superName);
		if (active)
		{
			log.info("Rewriting " + name + " (hook type " + getHookType() + ")");
			// Marked as soon as the superclass matches, before any method is seen, because
			// visitEnd may still add overrides.
			context.markModified();
		}
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	{
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// Static and abstract methods cannot override an instance target and have no body to
		// inject into.
		if (!active || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_STATIC)) != 0)
			return mv;
		Method target = new Method(name, desc);
		Method hook = hooks.get(target);
		if (hook == null)
			return mv;
		// Recorded before checkMethod, so a target the class declares counts as overridden even
		// when its hook is left out. Otherwise visitEnd would add a second method with the same
		// signature.
		overridden.add(target);
		if (checkMethod(name, desc))
			return mv;
		// False marks an existing body; visitEnd passes true for a generated one.
		return new EventHookAdapter(new MethodVisitorFactory(this, hook), access, target, mv, false, target);
	}

	@Override
	public void visitEnd()
	{
		if (active)
		{
			for (Map.Entry<Method, Method> entry : hooks.entrySet())
			{
				Method target = entry.getKey();
				if (overridden.contains(target))
					continue;
				// Always public, with no generic signature and no declared exceptions, because the
				// Method key carries only name and descriptor.
				MethodVisitor mv = super.visitMethod(Opcodes.ACC_PUBLIC, target.getName(), target.getDescriptor(), null, null);
				EventHookAdapter adapter = new EventHookAdapter(new MethodVisitorFactory(this, entry.getValue()), Opcodes.ACC_PUBLIC, target, mv, true, target);
				// The order is required: visitCode opens the body, returnValue follows what the
				// adapter emits, and endMethod closes it.
				adapter.visitCode();
				adapter.returnValue();
				adapter.endMethod();
			}
		}
		super.visitEnd();
	}

	/** What an EventHookAdapter needs from its class visitor. */
	static final class MethodVisitorFactory
	{
		final EventHookClassVisitor classVisitor;
		final Method hookMethod;

		MethodVisitorFactory(EventHookClassVisitor classVisitor, Method hookMethod)
		{
			this.classVisitor = classVisitor;
			this.hookMethod = hookMethod;
		}
	}
}
