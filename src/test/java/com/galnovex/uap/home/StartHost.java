package com.galnovex.uap.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.sns.im.IMTestSession;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMConfigConstants;
import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.EmmDevice;
import com.galnovex.uap.launcher.Portal;
import com.galnovex.uap.setting.SettingsTest;
import com.galnovex.uap.sns.standin.IMStandInHttp;
import com.galnovex.uap.sns.standin.IMStandInServer;
import com.galnovex.uap.standin.ShellServerStandIn;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host in Robolectric, for its start and the tests of it: the stand-ins on 127.0.0.1
 * (the shell's servers, the IM server and its HTTP side), the settings that point the app at
 * them, the system's part (the device administrator prompt, starting the services the app
 * starts) and the user's taps.
 * <p>
 * The names written in the code reach this machine by settings, not by changing them: the shell's
 * (emm.corp.example:8800 of the login's configuration list) through http.proxyHost and
 * http.proxyPort, which the EMM HTTP calls honour; after that the configuration list gives the
 * stand-in's address. The IM's (chat-server.example:5227 and msg-host.example, which
 * UAPHomeApplication.onCreate writes into the IM's preferences) through those same preferences,
 * written after onCreate: the IM reads them at each connection and request.
 */
public class StartHost implements AutoCloseable {
	/** the IM id of a user: the user, the app key and the enterprise key set below */
	private static final String IM_ID_SUFFIX = ".app.etp";

	public final Application app = RuntimeEnvironment.getApplication();
	public final ShellServerStandIn shell = new ShellServerStandIn();
	public final IMStandInServer im = new IMStandInServer(YYIMConfigConstants.DEFAULT_IM_SERVER_NAME);
	public final IMStandInHttp imHttp;
	/** the services the app has started, by class: a second start reaches the running one */
	public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	private int toasts;

	public StartHost() throws Exception {
		// the display's frames come as the host's clock moves (a frame each wait below), not all at
		// once: the welcome screen's frame-rate count asks for every frame
		ShadowChoreographer.setPaused(true);
		// The strategy is written in org.json's lenient form, with bare keys and single quotes. It
		// is set before anything in the app is started.
		shell.strategy(new JSONObject("{schema: {privacy: '1'}, strategy: {userpassword: {passContent: 'figure',"
				+ " minPassLength: '4', autolock: '5'}}, funlimit: {allowUserCamera: '1'}}"));
		int imPort = im.start(0);
		imHttp = new IMStandInHttp(im);
		shell.imServer(im, IM_ID_SUFFIX);
		EmmDevice.phone(app);
		// a device creates the app's settings provider as the process starts (Robolectric at its first
		// use); its database comes on a thread of its own
		SettingsTest.providerReady(app);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(shell.port()));
		IMTestSession.pointIMAt(imPort, imHttp);
	}

	@Override
	public void close() throws Exception {
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		JUMPManager.getInstance().release();
		im.stop();
		imHttp.stop();
		shell.stop();
	}

	/**
	 * The user's launch and what follows, to Portal: the launcher activity of the manifest, the
	 * device administrator prompt (the user activates it), the guide (paged through, its button
	 * tapped), the login (user and password typed, login tapped); each screen and what it shows is
	 * printed. Returns Portal.
	 */
	public Activity start(String user, String password, PrintStream out) throws Exception {
		out.println("application: " + app.getClass().getName());
		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), out);
		// Each pass waits for the current screen to start another activity. A screen that never
		// starts one fails that wait after 10 s.
		while (!(screen instanceof Portal)) {
			ShadowActivity.IntentForResult next = next(screen, out);
			// The services a screen started on its way are run before the next screen opens, much
			// as the system would run them.
			runServices(out);
			Intent intent = next.intent;
			// The administrator prompt never becomes a screen. The admin is made active and
			// RESULT_OK goes back to the screen that asked. That screen stays current, so the next
			// pass waits on it again.
			if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
				out.println("system: device administrator for " + app.getString(R.string.app_name) + "? "
						+ intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION) + " [user: activate]");
				ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
				shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
				shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
				continue;
			}
			screen = open(intent, out);
			if (screen instanceof UAPGuide) {
				ViewPager pages = (ViewPager) screen.findViewById(R.id.guidePages);
				// The last page's index is count - 1: with three pages, item 2.
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				out.println("  [user: pages to the last page] " + shows(screen));
				tap(screen, R.id.guide_btn, out);
			} else if (screen instanceof UAPLoad) {
				((EditText) screen.findViewById(R.id.txtUser)).setText(user);
				((EditText) screen.findViewById(R.id.txtPwd)).setText(password);
				out.println("  [user: types the user and password] " + shows(screen));
				tap(screen, R.id.btnLogin, out);
			}
		}
		// The services Portal starts are run before Portal is returned.
		runServices(out);
		return screen;
	}

	/** the activity the intent names through the manifest, created, started and resumed */
	public Activity open(Intent intent, PrintStream out) throws Exception {
		// A NullPointerException is thrown here if no activity of the manifest resolves the
		// intent.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// setup() takes the activity through create, start, post-create, resume and visible.
		Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
		out.println("screen: " + screen.getClass().getSimpleName() + " " + shows(screen));
		return screen;
	}

	private void tap(Activity screen, int id, PrintStream out) {
		TextView button = (TextView) screen.findViewById(id);
		out.println("  [user: taps \"" + button.getText() + "\"]");
		button.performClick();
	}

	/** the next activity the screen starts, waiting for it; a toast shown meanwhile is printed */
	public ShadowActivity.IntentForResult next(final Activity screen, PrintStream out) throws Exception {
		// The result is held in a one-element array because the lambda may only write through an
		// effectively final variable.
		final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		await(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
		// Only the latest toast's text is printed, so several toasts shown during one wait make a
		// single line.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		return next[0];
	}

	/** the system's part: each service the app has started runs (created once, then started again) */
	public void runServices(PrintStream out) throws Exception {
		// The queue is drained until it is empty, including services started while this loop runs.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> type = Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name)
					.asSubclass(Service.class);
			ServiceController<? extends Service> service = services.get(type);
			// create() runs once per class. Later starts reuse the controller, so a running
			// service only receives onStartCommand again.
			if (service == null)
				services.put(type, service = Robolectric.buildService(type, intent).create());
			service.withIntent(intent).startCommand(0, services.size());
			out.println("  service started: " + type.getSimpleName() + " (" + intent.getAction() + ")");
		}
	}

	/**
	 * Waits until the EMM services the start has started have reached the stand-in (the privacy
	 * group's poll; the strategy service's poll, every minute, and its report of the strategy it
	 * has applied), and prints the requests the shell's stand-in has received.
	 */
	public void emmServicesReachTheServer(PrintStream out) throws Exception {
		out.println("waiting for the EMM services (the strategy is polled every minute)");
		try {
			// A strategy request only counts once its data carries "response", which marks the
			// report of the applied strategy rather than the poll. 70 s covers the one-minute poll
			// with 10 s to spare.
			await(() -> shell.last("/mobem/push/isPrivacy") != null && shell.last("/mobem/push/strategy") != null
					&& shell.last("/mobem/push/strategy").get("data").contains("\"response\""), 70000);
		} finally {
			// This is printed in finally, so a timeout still shows which requests did arrive.
			out.println("the shell's servers received: " + paths());
		}
	}

	/** the paths of the requests the shell's stand-in has received, in order */
	public List<String> paths() {
		List<String> paths = new ArrayList<String>();
		synchronized (shell.received) {
			for (Object[] request : shell.received)
				paths.add((String) request[0]);
		}
		return paths;
	}

	/** the texts a screen shows, fields as hint=text (a password hidden) */
	public static String shows(Activity screen) {
		return shows(screen.getWindow().getDecorView());
	}

	/** the texts a view and its children show, as shows(Activity) */
	public static String shows(View view) {
		List<String> texts = new ArrayList<String>();
		texts(view, texts);
		return texts.toString();
	}

	private static void texts(View view, List<String> texts) {
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
			// A field without a hint prints as "null=...". A password shows one star per
			// character, so "abcd" prints as "****".
			texts.add(field.getHint() + "=" + (hidden ? field.getText().toString().replaceAll(".", "*") : field.getText()));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Only a TextView with text is added. An empty one adds nothing, and a TextView is
			// never searched as a group.
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** waits up to 10 s for the condition, running the main looper a frame at a time meanwhile */
	public static void await(Callable<Boolean> done) throws Exception {
		await(done, 10000);
	}

	public static void await(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each pass moves the main looper's clock by 16 ms, about one frame at 60 per second,
			// whatever real time has passed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(10);
		}
	}
}
