/*
 * Checks for superuser access in two independent ways. RootCommand actually runs a command through
 * su and returns true only when su exits with 0. isRooted only looks for an su binary in a fixed
 * list of directories.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import java.io.DataOutputStream;
import java.io.File;

public class RootManager {

	public static boolean RootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// "exit" ends the su shell; without it waitFor would keep blocking.
			os.writeBytes("exit\n");
			os.flush();
			if (process.waitFor() != 0) {
				Log.d("*** DEBUG ***", "ROOT REE exit " + process.exitValue());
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
				// If exec threw, process is null and this throws, which the empty catch absorbs.
				process.destroy();
			} catch (Exception e) {
			}
		}
		Log.d("*** DEBUG ***", "Root SUC ");
		// This point is reached only when su exited with 0.
		return true;
	}

	public static boolean findBinary(String binaryName) {
		boolean found = false;
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
				"/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/",
				"/data/local/" };
		// Stops at the first directory that contains the binary.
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
