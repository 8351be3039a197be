package com.blueware.agent.compile;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-class state of the pipeline: filled by the prefilter and the context initializer, read by
 * the rewriting visitors, and reset for each class.
 */
public class InstrumentationContext
{
	/**
	 * Built once; getExcludedPackages hands out copies, so callers cannot change it.
	 */
	private static final String[] EXCLUDED_PACKAGES = new ExcludedPackages().toArray(new String[0]);

	private String className;
	private String superClassName;
	private boolean modified;
	private boolean skipAnnotated;
	/**
	 * Keys are the name plus the descriptor: "run" and "()V" give "run()V".
	 */
	private final Set<String> skippedMethods = new HashSet<String>();
	private final Set<String> tracedMethods = new HashSet<String>();

	public static String[] getExcludedPackages()
	{
		return EXCLUDED_PACKAGES.clone();
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getSuperClassName()
	{
		return superClassName;
	}

	public void setSuperClassName(String superClassName)
	{
		this.superClassName = superClassName;
	}

	/**
	 * Must run before each class, since one context is reused for many classes.
	 */
	public void reset()
	{
		className = null;
		superClassName = null;
		modified = false;
		skipAnnotated = false;
		skippedMethods.clear();
		tracedMethods.clear();
	}

	public ClassData newClassData(byte[] bytes)
	{
		// The bytes are the caller's; only the modified flag comes from this context.
		return new ClassData(bytes, modified);
	}

	public void markModified()
	{
		modified = true;
	}

	public boolean isModified()
	{
		return modified;
	}

	/** A method carries @SkipInstrumentation: the whole class is left alone. */
	public void markSkipAnnotated()
	{
		skipAnnotated = true;
	}

	/** Methods without a body (abstract, native) are never wrapped. */
	public void addSkippedMethod(String name, String desc)
	{
		skippedMethods.add(name + desc);
	}

	public boolean isSkippedMethod(String name, String desc)
	{
		return skippedMethods.contains(name + desc);
	}

	public void addTracedMethod(String name, String desc)
	{
		tracedMethods.add(name + desc);
	}

	public boolean isTracedMethod(String name, String desc)
	{
		return tracedMethods.contains(name + desc);
	}

	/**
	 * Stops the pipeline for this class (instrumentBytes then returns null) when it lies in an
	 * excluded package or a method asked to skip it.
	 */
	public void abortIfNotInstrumentable()
	{
		if (skipAnnotated)
			throw new AbortInstrumentationException();
		for (String prefix : EXCLUDED_PACKAGES)
		{
			// A null class name matches no excluded prefix.
			if (className != null && className.startsWith(prefix))
				throw new AbortInstrumentationException();
		}
	}
}
