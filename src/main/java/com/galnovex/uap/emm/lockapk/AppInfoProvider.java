package com.galnovex.uap.emm.lockapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The applications installed on the device, read from the package manager.
 */
public class AppInfoProvider {
	private final PackageManager pm;

	public AppInfoProvider(Context context) {
		pm = context.getPackageManager();
	}

	public List<AppInfo> getAllApps() {
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (PackageInfo p : pm.getInstalledPackages(0)) {
			ApplicationInfo ai = p.applicationInfo;
			String label = ai == null ? p.packageName : String.valueOf(ai.loadLabel(pm));
			long size = ai == null || ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
			String installer;
			try {
				installer = pm.getInstallerPackageName(p.packageName);
			} catch (IllegalArgumentException e) {
				installer = null;
			}
			apps.add(new AppInfo(p.packageName, label, p.versionName, size, installer == null ? "" : installer));
		}
		return apps;
	}
}
