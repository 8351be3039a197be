/*
 * Finds the classes that implement or extend a given type by scanning that type's package.
 * getClasses asks the context class loader for every resource matching the package path. It walks
 * directories recursively for file URLs, reads the entries of jar URLs, and loads each class it
 * finds with Class.forName. getAllClassByInterface keeps the assignable classes, concrete ones
 * only unless asked otherwise, and getObjectsByInterface instantiates them. Load and I/O failures
 * are printed and skipped, so results can be partial.
 */
package com.galnovex.uap.sns.protocol.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassUtil {
	
	/**
	 * A class without an accessible no-argument constructor, or whose constructor throws, is
	 * silently left out of the result.
	 */
	public static <T> List<? extends T> getObjectsByInterface(Class<T> interfaceClass)
	{
		List<T> interfaces = new ArrayList<T>();
		List<Class<? extends T>> classes = getAllClassByInterface(interfaceClass);
		for (Class<? extends T> c : classes)
		{
			try {
				interfaces.add(c.newInstance());
			} catch (Exception e) 
			{
				// not do anything;
			}
		}
		
		return interfaces;
	}
	
	public static <T> List<Class<? extends T>> getAllClassByInterface(Class<T> interfaceClass) 
	{
		return getAllClassByInterface(interfaceClass, false);
	}
	
	public static <T> List<Class<? extends T>> getAllClassByInterface(Class<T> interfaceClass, boolean includeAbstract) 
	{
		List<Class<?>> allClass = getClasses(interfaceClass.getPackage().getName());
		List<Class<? extends T>> returnClassList = null;
		
		if (allClass != null)
		{
			returnClassList = new ArrayList<Class<? extends T>>();
			
			for (Class<?> clazz : allClass) 
			{
				// With includeAbstract false, interfaces and abstract classes are dropped, so only
				// types that newInstance could construct remain.
				if ((includeAbstract || !(clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers()))) 
						&& interfaceClass.isAssignableFrom(clazz))
				{
					// isAssignableFrom is true for the type itself, which matters when
					// includeAbstract lets interfaces through.
					if (!interfaceClass.equals(clazz))
					{
						returnClassList.add((Class<? extends T>)clazz);
					}
				} 
			}
		}

		return returnClassList;
	}
	
	private static List<Class<?>> getClasses(String packageName) 
	{
		List<Class<?>> classes = new ArrayList<Class<?>>();
		String packageDirName = packageName.replace('.', '/');
		Enumeration<URL> dirs;
		try {
			dirs = Thread.currentThread().getContextClassLoader().getResources(packageDirName);
			while (dirs.hasMoreElements())
			{
				URL url = dirs.nextElement();
				String protocol = url.getProtocol();
				if ("file".equals(protocol))
				{
					// URL paths are percent-encoded, so a space appears as %20 until it is decoded
					// into a file system path.
					String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
					findAndAddClassesInPackageByFile(packageName, filePath, true, classes);
				} 
				else if ("jar".equals(protocol))
				{
					JarFile jar;
					try {
						jar = ((JarURLConnection) url.openConnection()).getJarFile();
						Enumeration<JarEntry> entries = jar.entries();
						while (entries.hasMoreElements())
						{
							JarEntry entry = entries.nextElement();
							String name = entry.getName();

							if (name.charAt(0) == '/')
							{
								name = name.substring(1);
							}
							if (name.startsWith(packageDirName))
							{
								int idx = name.lastIndexOf('/');
								if (idx != -1)
								{
									// packageName now names the entry's own directory, so the
									// class name below is just the simple file name.
									packageName = name.substring(0, idx).replace('/', '.');
								}
								if ((name.endsWith(".class")) && (!entry.isDirectory()))
								{
									// Skips the package prefix and its slash and drops the
									// six-character .class suffix: a/b/C.class with package a.b
									// gives substring(4, 5), which is C.
									String className = name.substring(packageName.length() + 1, name.length() - 6);
									try
									{
										// Class.forName initializes the class, so its static
										// initializers run during the scan.
										classes.add(Class.forName(packageName + '.' + className));
									}
									catch (ClassNotFoundException e)
									{
										e.printStackTrace();
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return classes;
	}

	private static void findAndAddClassesInPackageByFile(String packageName, String packagePath, final boolean recursive, List<Class<?>> classes) 
	{
		File dir = new File(packagePath);
		if ((!dir.exists()) || (!dir.isDirectory()))
			return;
		
		File[] dirfiles = dir.listFiles(new FileFilter() 
		{
			@Override
			public boolean accept(File file) 
			{
				return ((recursive) && (file.isDirectory())) || (file.getName().endsWith(".class"));
			}
		});
		for (File file : dirfiles) 
		{
			if (file.isDirectory()) 
			{
				// The package name grows by one segment for each directory level, matching the
				// path walked.
				findAndAddClassesInPackageByFile(packageName + "." + file.getName(), file.getAbsolutePath(), recursive, classes);
			} 
			else {
				String className = file.getName().substring(0, file.getName().length() - 6);
				try 
				{
					classes.add(Class.forName(packageName + '.' + className));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
