/*
 * Scans a jar without writing anything. Each .class entry is counted, checked against the two
 * runtime marker classes, and run through RewriterAgent.instrumentClass only to see whether the
 * pipeline would change it; the rewritten bytes are then dropped.
 */
package com.blueware.agent.compile;

import com.blueware.agent.compile.visitor.BlueWareClassVisitor;
import com.blueware.agent.compile.visitor.PelrovoClassVisitor;
import com.blueware.agent.util.Streams;

import java.io.FileInputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * app:validate APP.jar: reports whether the app's classes are ready for the agent: the runtime
 * agent classes are packed, and how many classes the pipeline would rewrite. Exit code 1 when the
 * runtime is missing.
 */
final class AppValidateCommand implements Command
{
	public int run(Log log, String[] args) throws Exception
	{
		if (args.length != 1)
		{
			log.error("usage: app:validate APP.jar");
			return 2;
		}
		String blueware = BlueWareClassVisitor.MARKER_CLASS + ".class";
		String pelrovo = PelrovoClassVisitor.MARKER_CLASS + ".class";
		boolean hasBlueware = false;
		boolean hasPelrovo = false;
		int classes = 0;
		int instrumentable = 0;
		// One context serves every class of the jar.
		InstrumentationContext context = new InstrumentationContext();
		JarInputStream in = new JarInputStream(new FileInputStream(args[0]));
		try
		{
			JarEntry entry;
			while ((entry = in.getNextJarEntry()) != null)
			{
				String name = entry.getName();
				if (!name.endsWith(".class"))
					continue;
				classes++;
				// The |= keeps a flag true once its marker has been seen in any entry.
				hasBlueware |= name.equals(blueware);
				hasPelrovo |= name.equals(pelrovo);
				// Reads the rest of the current entry, where getNextJarEntry has just positioned
				// the stream.
				byte[] bytes = Streams.slurp(in);
				// instrumentClass hands back the very same array when nothing changed, so an
				// identity test counts the changed classes; the marker classes count too when they
				// get their mark.
				if (RewriterAgent.instrumentClass(context, log, bytes) != bytes)
					instrumentable++;
			}
		}
		finally
		{
			in.close();
		}
		System.out.println("classes: " + classes);
		System.out.println("classes the agent rewrites: " + instrumentable);
		System.out.println("runtime agent " + BlueWareClassVisitor.MARKER_CLASS + ": " + (hasBlueware ? "present" : "MISSING"));
		System.out.println("runtime agent " + PelrovoClassVisitor.MARKER_CLASS + ": " + (hasPelrovo ? "present" : "MISSING"));
		// Returns 0 only when both markers are present and 1 otherwise; 2 is kept for the usage
		// error above.
		return hasBlueware && hasPelrovo ? 0 : 1;
	}
}
