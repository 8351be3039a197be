package com.galnovex.sns.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.db.YYIMContentProvider;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.standin.IMStandInHttp;
import com.galnovex.uap.sns.standin.IMStandInServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jump.ConnectionConfiguration;
import org.jump.JUMPConnection;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.tcp.JUMPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app does to join the IM (as UAPHomeApplication and UAPLoad do), against the IM server
 * stand-in and its HTTP side on 127.0.0.1: YYIMChat.init, the settings that point at the
 * stand-in, a token provider that gives the user's token; then logins, waits and a peer on a
 * plain connection. Each test is a process of its own: the IM's process-wide singletons that
 * keep the first context are started anew.
 */
public class IMTestSession {

	public static final String DOMAIN = "im.test";

	public final IMStandInServer server = new IMStandInServer(DOMAIN);

	public final IMStandInHttp http;

	public final Application app = RuntimeEnvironment.getApplication();

	/** The token the provider gives; null gives none. */
	public volatile String token;

	/** The actions of the IM's broadcasts received. */
	public final List<String> broadcasts = new CopyOnWriteArrayList<String>();

	public IMTestSession(String... actions) throws Exception {
		// Each user's token is the user's name plus "-token"; login(user) and peer(user) build it
		// that way.
		server.addUser("alice.app.etp", "alice-token");
		server.addUser("bob.app.etp", "bob-token");
		// Port 0 lets the system pick a free port; the chosen one is returned and handed to
		// pointIMAt.
		int port = server.start(0);
		http = new IMStandInHttp(server);

		newProcess();
		YYIMProviderHandler.getInstance().registerTokenProvider(new ITokenProvider() {
			@Override
			public String getToken() {
				// The token is read on each call, so login(user, token) can change it between
				// logins; the field is volatile because the IM may ask from another thread.
				return token;
			}

			@Override
			public String getExpiration() {
				return "";
			}

			@Override
			public void getToken(YYIMCallBack callBack) {
				// The asynchronous fetch always fails, so only the token in the field can log a
				// user in.
				callBack.onError(4003, "no token");
			}
		});
		pointIMAt(port, http);
		YYIMPreferenceConfig config = YYIMPreferenceConfig.getInstance();
		config.setString("IM_SERVER_NAME", DOMAIN);
		config.setString("CONFERENCE_URL", http.url("/conference"));
		config.setString("IM_CONFERENCE_URL", http.url("/voip/make"));

		// Only the actions given to the constructor are recorded; with none, no broadcast is kept.
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, filter);
	}

	/**
	 * The IM's settings that point it at the IM server stand-in on 127.0.0.1 (at port, plain TCP)
	 * and its HTTP side, with the ids' app and enterprise keys "app" and "etp".
	 */
	public static void pointIMAt(int port, IMStandInHttp http) {
		YYIMPreferenceConfig config = YYIMPreferenceConfig.getInstance();
		config.setString("IM_SERVER", "127.0.0.1");
		config.setString("IM_SERVER_PORT", String.valueOf(port));
		config.setBoolean("IS_SLL_CONNECT", false);
		// With these keys a user's full id is "<user>.app.etp", the form the users were added to
		// the server with.
		config.setString("ETP_KEY", "etp");
		config.setString("APP_KEY", "app");
		config.setString("FILE_SERVER", http.url("/resource"));
		config.setString("MESSAGE_VERSION_SERVER", http.url("/version"));
		config.setString("MODIFY_PASSWORD_SERVLET", http.url("/user"));
	}

	/**
	 * The app's process has started (its application has initialised the IM, see AppProcess): its
	 * IM provider; the IM's singletons that hold the first context are made again, and so is the
	 * store's notifier with its flush timer: a flush that falls between two tests, when Robolectric
	 * has no activity thread, throws and ends that timer for the rest of the sandbox. The
	 * connection's manager starts with its ping intervals and counts as the code sets them.
	 */
	public static void newProcess() throws Exception {
		// The provider is registered under its authority, so the IM's queries in this test reach
		// its database.
		Robolectric.setupContentProvider(YYIMContentProvider.class, YYIMContentProvider.AUTHORITY);
		YYIMChat.getInstance().setFileCache(null);
		YYIMChat.getInstance().setMemCache(null);
		renew(YYIMNotifier.class);
		renew(YYIMDBNotifier.class);
		renew(JUMPManager.class);
		// Static counters are untouched by renewing the instance, so they are set back to 0 here.
		JUMPManager.CONTINUOUS_PING_SUCCESS_COUNT = 0;
		JUMPManager.DEFAULT_PING_FAILED_COUNT = 0;
	}

	/** The singleton of the class (its static instance) made anew, as a new process makes it. */
	private static <T> void renew(Class<T> type) throws Exception {
		// The class needs a no-argument constructor and a static field named "instance"; without
		// either, reflection throws. Both may be private, hence setAccessible.
		Constructor<T> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Field instance = type.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, constructor.newInstance());
	}

	/** YYIMChatManager.login with the token set: "ok", or "code message" of the error. */
	public Object login(String user, String token) throws Exception {
		this.token = token;
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		YYIMChatManager.getInstance().login(user, callBack(result));
		// Null after 10 s with no call-back, so a login that never answers fails the comparison
		// with "ok".
		return result.poll(10, TimeUnit.SECONDS);
	}

	/** Logs the user in with the user's token and waits for the pull of offline messages after it. */
	public void login(String user) throws Exception {
		// Counted before the login, so only an acknowledgement after this login ends the wait.
		int acks = http.acks.size();
		assertEquals("ok", login(user, user + "-token"));
		waitFor(() -> http.acks.size() > acks);
	}

	/** A call-back that puts what it gets in the queue: the object of a success, else "code message". */
	public static YYIMCallBack callBack(final BlockingQueue<Object> results) {
		return new YYIMCallBack() {
			@Override
			public void onSuccess(Object object) {
				// A null success becomes "ok" because the queue refuses null elements.
				results.add(object == null ? "ok" : object);
			}

			@Override
			public void onError(int errno, String errmsg) {
				results.add(errno + " " + errmsg);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		};
	}

	/** Waits up to 10 s for the condition, running what the main looper has meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Posted main-looper work, such as broadcasts and call-backs, runs before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Reached only after the condition was false, so a condition already true passes even
			// after the deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** A peer logged in on a plain connection, as another app would be. */
	public JUMPTCPConnection peer(String user) throws Exception {
		JUMPTCPConnection connection = new JUMPTCPConnection(
				new ConnectionConfiguration("127.0.0.1", server.getPort(), DOMAIN));
		connection.connect();
		// The full id and token follow the form the server's users were added with.
		connection.login(user + ".app.etp", user + "-token", "android-v2.2");
		return connection;
	}

	/** The user logged in, and the peer on a plain connection. */
	public JUMPTCPConnection loginWithPeer(String user, String peer) throws Exception {
		login(user);
		return peer(peer);
	}

	/** The packets of a kind that a connection receives. */
	public <T extends JumpPacket> BlockingQueue<T> listen(JUMPConnection connection, final Class<T> type) {
		final BlockingQueue<T> packets = new LinkedBlockingQueue<T>();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(JumpPacket packet) {
				// The cast throws on a packet of another class.
				packets.add(type.cast(packet));
			}
		}, new JumpReplyFilter(type));
		return packets;
	}

	/**
	 * The app is in the background: the IM's notifications open its start (the manifest's
	 * launcher).
	 */
	public void inTheBackground() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
				android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// This process alone is listed, marked as background; any list set before is replaced.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** The session ends: the connection is released, the servers stop. */
	public void close() throws Exception {
		JUMPManager.getInstance().release();
		server.stop();
		http.stop();
	}
}
