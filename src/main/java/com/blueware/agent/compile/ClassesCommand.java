/*
 * Walks a directory tree recursively and runs each .class file through
 * RewriterAgent.instrumentClass with one shared context, mirroring the tree's relative paths under
 * the output root.
 */
package com.blueware.agent.compile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * classes DIR [OUT_DIR]: runs the .class files under DIR through the pipeline, writing the
 * rewritten ones to OUT_DIR (by default back in place).
 */
final class ClassesCommand implements Command
{
	public int run(Log log, String[] args) throws Exception
	{
		if (args.length < 1 || args.length > 2 || !new File(args[0]).isDirectory())
		{
			log.error("usage: classes DIR [OUT_DIR]");
			return 2;
		}
		File root = new File(args[0]);
		// Without OUT_DIR the output root is DIR itself, so classes are rewritten in place.
		File outRoot = new File(args.length == 2 ? args[1] : args[0]);
		// counts[0] holds the classes seen and counts[1] those changed; an array lets the
		// recursive calls add to the same totals.
		int[] counts = new int[2];
		walk(log, new InstrumentationContext(), root, root, outRoot, counts);
		log.info("Rewrote " + counts[1] + " of " + counts[0] + " classes into " + outRoot);
		return 0;
	}

	private void walk(Log log, InstrumentationContext context, File root, File dir, File outRoot, int[] counts) throws IOException
	{
		// listFiles gives null on an I/O error; that directory is skipped.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				walk(log, context, root, file, outRoot, counts);
				continue;
			}
			if (!file.getName().endsWith(".class"))
				continue;
			counts[0]++;
			byte[] bytes = Files.readAllBytes(file.toPath());
			byte[] result = RewriterAgent.instrumentClass(context, log, bytes);
			// For root /a and file /a/com/x/Y.class with OUT as outRoot, this gives
			// OUT/com/x/Y.class.
			File out = new File(outRoot, root.toURI().relativize(file.toURI()).getPath());
			// Changed classes are always written. An unchanged class is copied only when its
			// target differs from its source, so an in-place run leaves it untouched.
			if (result != bytes)
				counts[1]++;
			else if (out.equals(file))
				continue;
			// Creates the package directories that a separate OUT_DIR does not have yet.
			out.getParentFile().mkdirs();
			Files.write(out.toPath(), result);
		}
	}
}
