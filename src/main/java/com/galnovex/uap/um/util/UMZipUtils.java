/*
 * Unpacks a zip file for script calls: it resolves the paths, writes each entry under the target
 * directory, then reports the directory through the event arguments and the callback.
 */
package com.galnovex.uap.um.util;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压zip文件供脚本使用。
 */
public class UMZipUtils {

	/**
	 * 把path指定的zip文件解压到locate目录（默认为zip所在目录；相对路径都在应用的files目录下），
	 * 完成后locate置为目录的绝对路径，再执行回调。条目路径落到目录之外时抛出ZipException。
	 */
	public static void upZipFile(UMEventArgs args) throws ZipException, IOException {
		args.check("path");
		File zip = ThirdControl.getFile(args.getUMActivity(), args.getString("path"));
		String locate = args.getString("locate", "");
		File target = locate.length() == 0 ? zip.getParentFile() : ThirdControl.getFile(args.getUMActivity(), locate);
		// The trailing separator stops a sibling such as "/data/out2" from passing the prefix test
		// for "/data/out".
		String base = target.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zip);
		try {
			for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				File out = new File(target, entry.getName());
				// Canonical paths resolve ".." and links, so an entry like "../x" fails; the
				// exception stops extraction midway, and files already written remain.
				if (!out.getCanonicalPath().startsWith(base))
					throw new ZipException("entry outside the target - " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Entries can arrive without their directory entries, so the parent directories
				// are created before each file.
				out.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buf = new byte[8192];
					// Copies until read returns -1 at the end of the entry.
					for (int n; (n = in.read(buf)) > 0;)
						os.write(buf, 0, n);
				} finally {
					os.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
		// Reached only when every entry was written; locate is replaced by the absolute target
		// path before the callback reads it.
		args.put("locate", target.getAbsolutePath());
		RTHelper.execCallBack(args);
	}
}
