package com.galnovex.uap.setting;

import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.home.UAPHomeStart;
import com.galnovex.uap.util.UAPHomeHelper;
import com.way.locus.LoginActivity;
import com.way.locus.SetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** The login styles, and the welcome screen asking for the gesture pattern when it is set. */
@RunWith(RobolectricTestRunner.class)
public class LoginStyleTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static UAPLoginStyleActivity styles() {
		return Robolectric.buildActivity(UAPLoginStyleActivity.class).setup().get();
	}

	@Test
	public void aStyleIsChosenAndWithAPatternTheStartAsksForItAndAWrongOneLeadsToTheLogin() throws Exception {
		UAPLoginStyleActivity normal = styles();
		normal.findViewById(R.id.normallogin).performClick();
		assertTrue(SettingsHubTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("请先配置MA服务器地址"));
		assertFalse(normal.isFinishing());
		// the MA server and its user, as its settings and its login keep them
		app.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).edit().putString("host", "127.0.0.1")
				.putString("user", "li").commit();
		normal.findViewById(R.id.normallogin).performClick();
		assertEquals("normallogin", UAPHomeHelper.getLoginStyle(app));
		assertTrue(normal.isFinishing());

		UAPLoginStyleActivity none = styles();
		none.findViewById(R.id.nologin).performClick();
		assertEquals("nologin", UAPHomeHelper.getLoginStyle(app));
		assertTrue(none.isFinishing());

		// the gesture lock: once a pattern is set
		UAPLoginStyleActivity lock = styles();
		lock.findViewById(R.id.locklogin).performClick();
		ShadowActivity.IntentForResult set = shadowOf(lock).getNextStartedActivityForResult();
		assertEquals(SetPasswordActivity.class.getName(), set.intent.getComponent().getClassName());
		shadowOf(lock).receiveResult(set.intent, SetPasswordActivity.SUCCESS, null);
		assertEquals("locklogin", UAPHomeHelper.getLoginStyle(app));
		assertTrue(lock.isFinishing());

		// the welcome screen (the app a device administrator) asks for the pattern; frames are
		// drawn only when the clock is moved on (its frame counter asks for one after each)
		ShadowChoreographer.setPaused(true);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, deviceAdminReceiver.class));
		UAPHomeStart start = Robolectric.buildActivity(UAPHomeStart.class).setup().get();
		await(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult ask = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(1717, ask.requestCode);
		// a wrong pattern: the account login, and the plain login style from then on
		shadowOf(start).receiveResult(ask.intent, LoginActivity.FAILED, null);
		assertEquals(MALoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertEquals("login", UAPHomeHelper.getLoginStyle(app));
		assertTrue(start.isFinishing());
	}
}
