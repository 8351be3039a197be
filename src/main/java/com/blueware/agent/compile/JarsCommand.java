/*
 * Streams IN.jar entry by entry into OUT.jar. Each .class entry goes through
 * RewriterAgent.instrumentClass with one shared context, and every other entry is copied byte for
 * byte.
 */
package com.blueware.agent.compile;

import com.blueware.agent.util.Streams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * jars IN.jar OUT.jar: writes a copy of the jar whose classes went through the pipeline.
 */
final class JarsCommand implements Command
{
	public int run(Log log, String[] args) throws Exception
	{
		if (args.length != 2)
		{
			log.error("usage: jars IN.jar OUT.jar");
			return 2;
		}
		InstrumentationContext context = new InstrumentationContext();
		int classes = 0;
		int rewritten = 0;
		JarInputStream in = new JarInputStream(new FileInputStream(args[0]));
		try
		{
			// JarInputStream takes the manifest out of the entry stream, so it is handed to the
			// output here; without this step OUT.jar would lose it.
			JarOutputStream out = in.getManifest() == null ? new JarOutputStream(new FileOutputStream(args[1]))
					: new JarOutputStream(new FileOutputStream(args[1]), in.getManifest());
			try
			{
				JarEntry entry;
				while ((entry = in.getNextJarEntry()) != null)
				{
					// Reads every entry in full, including the ones that are not classes.
					byte[] bytes = Streams.slurp(in);
					if (entry.getName().endsWith(".class"))
					{
						classes++;
						byte[] result = RewriterAgent.instrumentClass(context, log, bytes);
						// A changed class comes back as a new array, so identity tells the
						// rewritten ones apart.
						if (result != bytes)
							rewritten++;
						bytes = result;
					}
					// Only the name is carried over into a fresh entry; the other entry fields are
					// left at their defaults.
					out.putNextEntry(new ZipEntry(entry.getName()));
					out.write(bytes);
					out.closeEntry();
				}
			}
			finally
			{
				// The output is closed first, inside the input's try block, so OUT.jar is finished
				// even when reading fails.
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		log.info("Rewrote " + rewritten + " of " + classes + " classes into " + args[1]);
		return 0;
	}
}
