/*
 * ClassWriter that answers common-superclass queries during writing by loading both types through
 * the class loader it was given.
 */
package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassWriter;

/**
 * Resolves common super classes by loading the classes through the given class loader.
 * 
 */
class CommonSuperClassWriter extends ClassWriter
{
	private final ClassLoader classLoader;

	public CommonSuperClassWriter(int flags, ClassLoader classLoader)
	{
		super(flags);
		this.classLoader = classLoader;
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2)
	{
		boolean bool = RewriterAgent.flowFlag;
		Class clazz1;
		Class clazz2;
		try
		{
			// Class.forName with initialize set to true runs the static initializers of both
			// types; any load failure becomes a RuntimeException that carries only the message
			// text.
			clazz1 = Class.forName(type1.replace('/', '.'), true, this.classLoader);
			clazz2 = Class.forName(type2.replace('/', '.'), true, this.classLoader);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
		if (clazz1.isAssignableFrom(clazz2))
			return type1;
		if (clazz2.isAssignableFrom(clazz1))
			return type2;
		// For two classes, the code walks up type1's superclass chain until an ancestor accepts
		// type2; e.g. java/util/ArrayList and java/util/LinkedList meet at java/util/AbstractList.
		if ((!clazz1.isInterface()) && (!clazz2.isInterface()))
		{
			while (true)
			{
				clazz1 = clazz1.getSuperclass();
				while (clazz1.isAssignableFrom(clazz2))
				{
					// The return is taken only when RewriterAgent.flowFlag, read once on entry, is
					// false; the dotted class name is turned back into slash form.
					if (!bool)
						return clazz1.getName().replace('.', '/');
				}
			}
		}
		// If either type is an interface and neither type is assignable to the other, the answer
		// is java/lang/Object.
		return "java/lang/Object";
	}
}
