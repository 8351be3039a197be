package com.galnovex.uap.home;

import com.galnovex.uap.emm.EmmServicesTest;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start, as a user's launch, in its host Robolectric (README):
 * <pre>
 * mvn -o -q test -Dtest=AppStart -Dstart.user=USER -Dstart.password=PASSWORD
 * mvn -o -q test -Dtest=AppStart -Dstart.login=FILE     (FILE: "USER PASSWORD")
 * </pre>
 * The stand-ins start on 127.0.0.1 with the user's account, the settings point the app at them
 * (StartHost), then the manifest's application and launcher activity start and the start goes on
 * to Portal, printing each screen; the EMM services it has started then reach the stand-in (the
 * strategy service at its first poll after the login, within a minute). The device is not rooted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmmServicesTest.UnrootedDevice.class, instrumentedPackages = "com.galnovex.uap.emm")
public class AppStart {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user"), password = System.getProperty("start.password");
		// The login file takes the place of both system properties.
		if (System.getProperty("start.login") != null) {
			String[] login = new String(Files.readAllBytes(Paths.get(System.getProperty("start.login"))),
					Charset.forName("UTF-8")).trim().split("\\s+", 2);
			user = login[0];
			password = login.length > 1 ? login[1] : "";
		}
		// Checked before any server starts.
		if (user == null || password == null)
			throw new IllegalArgumentException("give -Dstart.user=USER -Dstart.password=PASSWORD, or -Dstart.login=FILE");
		// try-with-resources closes the host's servers even when the start fails.
		try (StartHost host = new StartHost()) {
			// The account has to exist before the start logs in with it.
			host.shell.account(user, password);
			host.start(user, password, System.out);
			host.emmServicesReachTheServer(System.out);
		}
	}
}
