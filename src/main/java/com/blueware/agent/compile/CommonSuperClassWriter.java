package com.blueware.agent.compile;

import com.blueware.objectweb.asm.ClassWriter;

/**
 * Resolves common super classes by loading the classes through the given class loader.
 * 
 */
class CommonSuperClassWriter extends ClassWriter
{
	private final ClassLoader classLoader;

	public CommonSuperClassWriter(int paramInt, ClassLoader classLoader)
	{
		super(paramInt);
		this.classLoader = classLoader;
	}

	/**
	 * Loads both types through the given loader, with initialization, to find their nearest shared
	 * superclass for frame computation.
	 */
	@Override
	protected String getCommonSuperClass(String paramString1, String paramString2)
	{
		boolean bool = RewriterAgent.flowFlag;
		Class clazz1;
		Class clazz2;
		try
		{
			clazz1 = Class.forName(paramString1.replace('/', '.'), true, this.classLoader);
			clazz2 = Class.forName(paramString2.replace('/', '.'), true, this.classLoader);
		}
		catch (Exception localException)
		{
			// Any load failure is fatal to writing this class, because ASM cannot compute frames
			// without an answer.
			throw new RuntimeException(localException.toString());
		}
		if (clazz1.isAssignableFrom(clazz2))
			return paramString1;
		if (clazz2.isAssignableFrom(clazz1))
			return paramString2;
		// When either type is an interface, the common type falls back to java/lang/Object.
		if ((!clazz1.isInterface()) && (!clazz2.isInterface()))
		{
			while (true)
			{
				clazz1 = clazz1.getSuperclass();
				while (clazz1.isAssignableFrom(clazz2))
				{
					if (!bool)
						return clazz1.getName().replace('.', '/');
				}
			}
		}
		return "java/lang/Object";
	}
}
