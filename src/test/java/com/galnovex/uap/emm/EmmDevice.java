package com.galnovex.uap.emm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.standin.ShellServerStandIn;

/** The device the shell's tests run on. */
public class EmmDevice {

	/** a phone with an IMEI, whose user has allowed the app to read it */
	public static void phone(Application app) {
		// The permission is granted before the id is set, so code that checks READ_PHONE_STATE
		// before it reads the IMEI finds both.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
	}

	/** a phone registered for wang on a shell server stand-in started for it, also its MA server */
	public static ShellServerStandIn registered(Application app) throws Exception {
		ShellServerStandIn server = new ShellServerStandIn();
		// The device id has to exist before register, because the EMM parameters it sends are
		// built from PhoneInfo.
		phone(app);
		register(app, server);
		// host and port point the MA settings at the same server as the EMM ones. The port is
		// stored as a string, as the app reads it.
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("host", "127.0.0.1")
				.putString("port", String.valueOf(server.port())).commit();
		return server;
	}

	/** an app installed on the device */
	public static void install(Application app, String pkg, String version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	/** registered for wang on the EMM server, as the EMM registration leaves it */
	public static void register(Application app, ShellServerStandIn server) throws Exception {
		// The account has to exist on the server before registerUser sends this user and password.
		server.account("wang", "secret");
		new EnterpriseMobileManager(app, "127.0.0.1", String.valueOf(server.port())).registerUser(
				EMMRequestParam.getEmmParams(new PhoneInfo(app)), "wang", "secret", "", 10, null);
		EmmUtil.setUserInfo(app, "wang", "secret", "", false);
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("emmhost", "127.0.0.1")
				.putString("emmport", String.valueOf(server.port())).commit();
	}
}
