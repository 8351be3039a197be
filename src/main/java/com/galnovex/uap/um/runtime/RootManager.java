/*
 * Checks for and uses superuser access. RootCommand starts "su", writes the command and "exit" to
 * its input, and reports true only when the shell exits with status 0. isRooted looks for an "su"
 * file in a fixed list of directories.
 */
package com.galnovex.uap.um.runtime;

import com.galnovex.uap.um.log.Log;

import java.io.DataOutputStream;
import java.io.File;

/**
 * 用来获取root权限
 */
public class RootManager {

	/**
	 * 以root权限执行命令，成功返回true.
	 * 
	 */
	public static boolean RootCommand(String cmd) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");// 切换到root帐号
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(cmd + "\n");
			// The trailing "exit" ends the su shell so that waitFor can return.
			os.writeBytes("exit\n");
			os.flush();
			// A nonzero exit status, such as when su refuses access, yields false.
			if (process.waitFor() != 0) {
				return false;
			}

		} catch (Exception e) {
			Log.d("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				process.destroy();
			} catch (Exception e) {
			}
		}
		Log.d("*** DEBUG ***", "Root SUC ");
		return true;
	}

	public static boolean findBinary(String binaryName) {
		boolean found = false;
		// Only file existence is checked, and the search stops at the first match.
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
				"/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			if (new File(where + binaryName).exists()) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static boolean isRooted() {
		return findBinary("su");
	}

}
