/*
 * Rewrites two methods of the marker class named by MARKER_CLASS, and passes all other methods on
 * unchanged. Matching is by exact name and descriptor, and each match is handed to its own method
 * adapter along with this visitor.
 */
package com.blueware.agent.compile.visitor;

import com.blueware.agent.compile.InstrumentationContext;
import com.blueware.agent.compile.Log;
import com.blueware.objectweb.asm.ClassAdapter;
import com.blueware.objectweb.asm.ClassVisitor;
import com.blueware.objectweb.asm.MethodVisitor;

import java.util.UUID;

/**
 * Rewrites the blueware runtime's marker class: isInstrumented() returns true and getBuildId()
 * returns this build's id.
 */
public class BlueWareClassVisitor extends ClassAdapter
{
	public static final String MARKER_CLASS = "com/blueware/agent/android/BlueWareAgent";
	/**
	 * Created once when this class loads, so every marker class rewritten in one JVM gets the same
	 * random id.
	 */
	private static final String BUILD_ID = UUID.randomUUID().toString();

	private final InstrumentationContext context;
	private final Log log;

	public BlueWareClassVisitor(ClassVisitor cv, InstrumentationContext context, Log log)
	{
		super(cv);
		this.context = context;
		this.log = log;
	}

	/** One id for everything this agent (JVM) instruments. */
	public static String getBuildId()
	{
		return BUILD_ID;
	}

	/**
	 * Static accessors let the method adapters, which receive this visitor, reach its private log
	 * and context.
	 */
	static Log getLog(BlueWareClassVisitor visitor)
	{
		return visitor.log;
	}

	static InstrumentationContext getContext(BlueWareClassVisitor visitor)
	{
		return visitor.context;
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
	{
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// The descriptor check limits the match to the no-argument boolean form.
		if ("isInstrumented".equals(name) && "()Z".equals(desc))
			return new BlueWareMarkAdapter(this, mv, access, name, desc);
		// Only the no-argument method returning String matches.
		if ("getBuildId".equals(name) && "()Ljava/lang/String;".equals(desc))
			return new BuildIdAdapter(this, mv, access, name, desc);
		return mv;
	}
}
