/*
 * Checks that the application started from the manifest is UAPMobileApplication, and that starting
 * it installs CrashHandler as the default uncaught-exception handler and initialises the image
 * loader. ApplicationContext values are read from the configure asset. After a reset, the device
 * id is taken from the system's ANDROID_ID.
 */
package com.galnovex.uap.um.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.galnovex.uap.um.activity.CrashHandler;
import com.galnovex.uap.um.application.ApplicationContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's Application starts the runtime. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeStartTest {

	@Test
	public void applicationStartsTheRuntime() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof UAPMobileApplication);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(ImageLoader.getInstance().isInited());

		ApplicationContext ctx = ApplicationContext.getCurrent(app);
		// read from assets/configure/application.configure, keys lower-cased
		assertEquals("uapmobile", ctx.getApplicationID());
		assertEquals("system", ctx.getValue("MapSDK"));
		assertEquals("android", ctx.getValue("platform"));
		assertEquals("com.galnovex.uap.db", ctx.getValue("package"));
		assertEquals("1.0", ctx.getValue("versionname"));

		// the device facts come from the system
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// After reset, the next getCurrent builds its values anew, so the ANDROID_ID set above is
		// picked up while the application id stays the same.
		ApplicationContext.reset(app);
		assertEquals("a1b2c3", ApplicationContext.getCurrent(app).getDeviceID());
		assertEquals("uapmobile", ApplicationContext.getCurrent(app).getApplicationID());
	}
}
