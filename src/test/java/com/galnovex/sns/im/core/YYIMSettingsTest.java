/*
 * Checks that YYIMSettings reads YYIMPreferenceConfig on each call, so a value stored or removed
 * later changes what the same instance returns. It also checks that JUMPHelper builds a full id
 * from a bare name and the stored app and enterprise keys, and reduces full, resource-bearing and
 * room addresses back to the bare name.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.*;

import com.galnovex.sns.im.IMTestSession;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.JUMPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IM settings as the app stores them (UAPHomeApplication) and the ids built from them. */
@RunWith(RobolectricTestRunner.class)
public class YYIMSettingsTest {

	@Before
	public void startProcess() throws Exception {
		// Called before every test, so each one begins from the same stored settings.
		IMTestSession.newProcess();
	}

	@Test
	public void theServerPortFollowsTheTlsSwitchAndStoredValuesWinOverDefaults() {
		// This one settings object is read again after the stores below, so its getters must read
		// the preferences each time rather than at construction.
		YYIMSettings settings = new YYIMSettings();
		assertEquals("5223", settings.getImServerPort());
		// as the application stores it at its start; without a stored value, the default
		assertEquals("https://msg-host.example/sysadmin/rest/resource", settings.getFileServer());
		YYIMPreferenceConfig.getInstance().remove("FILE_SERVER");
		assertEquals(YYIMConfigConstants.DEFAULT_FILE_SERVER, settings.getFileServer());

		// With IS_SLL_CONNECT false, the stored IM_SERVER_PORT value is returned in place of the
		// earlier 5223.
		YYIMPreferenceConfig.getInstance().setString("IM_SERVER_PORT", "6000");
		YYIMPreferenceConfig.getInstance().setBoolean("IS_SLL_CONNECT", false);
		YYIMPreferenceConfig.getInstance().setString("FILE_SERVER", "http://127.0.0.1:8080/rest/resource");
		assertEquals("6000", settings.getImServerPort());
		assertEquals("http://127.0.0.1:8080/rest/resource", settings.getFileServer());
	}

	@Test
	public void fullAndBareIdsConvertBothWays() {
		YYIMPreferenceConfig.getInstance().setString("APP_KEY", "app");
		YYIMPreferenceConfig.getInstance().setString("ETP_KEY", "etp");
		// getFullId appends the stored keys, "bob" becoming "bob" + ".app" + ".etp". An id that
		// already ends with them is returned unchanged rather than suffixed twice.
		assertEquals("bob.app.etp", JUMPHelper.getFullId("bob"));
		assertEquals("bob.app.etp", JUMPHelper.getFullId("bob.app.etp"));
		// getBareId drops the resource after "/", the domain after "@" and the key suffix. A room
		// address reduces to the room name in the same way.
		assertEquals("bob", JUMPHelper.getBareId("bob.app.etp@im.test/android-v2.2"));
		assertEquals("bob", JUMPHelper.getBareId("bob"));
		assertEquals("team", JUMPHelper.getBareId("team.app.etp@conference.im.test/bob.app.etp"));
	}
}
