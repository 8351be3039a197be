/*
 * Drives UAPLoginStyleActivity through Robolectric and checks which login style each button stores
 * through UAPHomeHelper and whether the screen then closes. The single test builds a fresh
 * activity per style with the styles helper. The plain login is tried first with no host in the
 * UAPHomeConfigure preferences and then with one. The gesture lock takes effect only after the
 * pattern screen it starts reports SUCCESS.
 */
package com.galnovex.uap.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.galnovex.uap.db.R;
import com.galnovex.uap.home.StartHost;
import com.galnovex.uap.home.UAPHomeStart;
import com.galnovex.uap.util.UAPHomeHelper;
import com.way.locus.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login styles (the welcome screen asking for the gesture pattern is AppStartTest's, through
 * the app's start).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStyleTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static UAPLoginStyleActivity styles() {
		return Robolectric.buildActivity(UAPLoginStyleActivity.class).setup().get();
	}

	@Test
	public void aStyleIsChosenThePlainLoginOnceTheMaServerIsSetTheLockOnceAPatternIsSet() throws Exception {
		UAPLoginStyleActivity normal = styles();
		normal.findViewById(R.id.normallogin).performClick();
		// With no host stored, the click only raises a dialog, and the activity stays open.
		// StartHost.shows gathers the dialog's visible text so the message can be matched.
		assertTrue(StartHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("请先配置MA服务器地址"));
		assertFalse(normal.isFinishing());
		// the MA server and its user, as its settings and its login keep them
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("host", "127.0.0.1")
				.putString("user", "li").commit();
		normal.findViewById(R.id.normallogin).performClick();
		// Once host and user are in the preferences, the same click stores normallogin and
		// finishes the screen.
		assertEquals("normallogin", UAPHomeHelper.getLoginStyle(app));
		assertTrue(normal.isFinishing());

		UAPLoginStyleActivity none = styles();
		none.findViewById(R.id.nologin).performClick();
		assertEquals("nologin", UAPHomeHelper.getLoginStyle(app));
		assertTrue(none.isFinishing());

		// the gesture lock: once a pattern is set
		UAPLoginStyleActivity lock = styles();
		lock.findViewById(R.id.locklogin).performClick();
		// The lock button opens SetPasswordActivity for a result instead of storing a style.
		// Feeding SUCCESS back through receiveResult is what makes the activity save locklogin and
		// finish.
		ShadowActivity.IntentForResult set = shadowOf(lock).getNextStartedActivityForResult();
		assertEquals(SetPasswordActivity.class.getName(), set.intent.getComponent().getClassName());
		shadowOf(lock).receiveResult(set.intent, UAPHomeStart.SUCCESS, null);
		assertEquals("locklogin", UAPHomeHelper.getLoginStyle(app));
		assertTrue(lock.isFinishing());
	}
}
