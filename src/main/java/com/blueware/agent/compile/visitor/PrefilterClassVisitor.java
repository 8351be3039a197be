package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.HaltBuildException;
import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.AnnotationVisitor;
import com.blueware.objectweb.asm.MethodVisitor;
import com.blueware.objectweb.asm.Opcodes;
import com.blueware.objectweb.asm.commons.EmptyVisitor;

/**
 * First pass over a class (code skipped): fills the context with the class and superclass
 * names, the methods without a body, the @Trace methods, and whether the class must be left
 * alone (@SkipInstrumentation on a method, or already instrumented). A class file newer than
 * Java 8 halts the build: ASM 3 cannot rewrite it.
 */
public class PrefilterClassVisitor extends EmptyVisitor
{
	static final String SKIP_ANNOTATION = "Lcom/blueware/agent/compile/SkipInstrumentation;";
	static final String TRACE_ANNOTATION = "Lcom/blueware/agent/android/instrumentation/Trace;";
	static final String INSTRUMENTED_ANNOTATION = "Lcom/blueware/agent/android/instrumentation/Instrumented;";
	/**
	 * Class-file major version of Java 8.
	 */
	private static final int JAVA_8 = 52;

	private final InstrumentationContext context;
	private final Log log;

	public PrefilterClassVisitor(InstrumentationContext context, Log log)
	{
		this.context = context;
		this.log = log;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
	{
		context.setClassName(name);
		context.setSuperClassName(superName);
		// The low 16 bits hold the major version. Subtracting 44 gives the Java release, e.g.
		// major 55 gives Java 11.
		int major = version & 0xFFFF;
		if (major > JAVA_8)
			throw new HaltBuildException(name + " is compiled for Java " + (major - 44)
					+ ": the agent rewrites Java 8 class files at most; compile the app for Java 7 or 8");
	}

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible)
	{
		if (INSTRUMENTED_ANNOTATION.equals(desc))
		{
			log.debug(context.getClassName() + " is already instrumented");
			// An instrumented class takes the same route as @SkipInstrumentation, so a second pass
			// leaves it unchanged.
			context.markSkipAnnotated();
		}
		// Null skips the annotation's values; only its descriptor matters here.
		return null;
	}

	@Override
	public MethodVisitor visitMethod(int access, final String name, final String desc, String signature, String[] exceptions)
	{
		// Abstract and native methods have no body to rewrite.
		if ((access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0)
			context.addSkippedMethod(name, desc);
		return new EmptyVisitor()
		{
			@Override
			public AnnotationVisitor visitAnnotation(String annotation, boolean visible)
			{
				// One @SkipInstrumentation method skips the whole class, not just that method.
				if (SKIP_ANNOTATION.equals(annotation))
					context.markSkipAnnotated();
				else if (TRACE_ANNOTATION.equals(annotation))
					context.addTracedMethod(name, desc);
				return null;
			}
		};
	}
}
