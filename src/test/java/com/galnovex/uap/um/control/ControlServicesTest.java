/*
 * Tests two Android services under Robolectric. UapJobService gets a notification request from
 * UapJobService.addNotification, posts the notification from a timer thread and plays its sound; a
 * tap on it restarts the service with a dismiss flag that clears the notifications and stops the
 * sound. ListeningCallService adds a given overlay view to the window manager while a call rings,
 * unless a settings file turns the incoming screen off. It also texts the caller of a missed call
 * within a configured time window, and does neither once destroyed. Phone state, SMS, media and
 * the window manager are all Robolectric shadows, driven by setting call states by hand.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.service.UapJobService;
import com.galnovex.uap.um.control.tellservice.ListeningCallService;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The timed-notification service and the incoming-call overlay service. */
@RunWith(RobolectricTestRunner.class)
public class ControlServicesTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void jobServicePostsItsNotificationAndATapClearsIt() throws Exception {
		NWWindowActivity act = window.show("");
		UMEventArgs args = new UMEventArgs(act);
		// A time of 0 asks for the notification without a delay; it is still posted from the
		// service's timer thread.
		args.put("time", 0);
		args.put("title", "Standup");
		args.put("content", "Room 4");
		args.put("tickerText", "Standup soon");
		args.put("icon", "lightspot");
		File sound = new File(act.getFilesDir(), "ring.ogg");
		// An empty file is enough: the path only has to exist, and Robolectric's player gets its
		// behaviour from the registered media info.
		new FileOutputStream(sound).close();
		// Registers the file with Robolectric's media player as 500 ms long with no preparation
		// delay, so a player given this path can prepare and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new MediaInfo(500, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Captures every MediaPlayer created, so the test can check the one the service makes for
		// the sound.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		args.put("src", "ring.ogg");
		// The static helper only sends a start request, so the service itself has to be built from
		// that intent below.
		UapJobService.addNotification(args, act);

		// the start request reaches the service registered in the manifest
		Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UapJobService.class.getName(), start.getComponent().getClassName());
		ServiceController<UapJobService> service = Robolectric.buildService(UapJobService.class, start).create();
		// Delivers the request as start id 1, which is what starts the timer.
		service.startCommand(0, 1);

		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shadow = shadowOf(nm);
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds, since the notification is posted off the test thread.
		while (shadow.size() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(10); // the timer posts from its own thread
		}
		assertEquals(1, shadow.size());
		Notification n = shadow.getAllNotifications().get(0);
		assertEquals("Standup", shadowOf(n).getContentTitle().toString());
		assertEquals("Room 4", shadowOf(n).getContentText().toString());
		// The icon name "lightspot" is resolved to the drawable resource of that name.
		assertEquals(com.galnovex.uap.db.R.drawable.lightspot, n.getSmallIcon().getResId());
		// with a src the notification plays its sound
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

		// tapping it starts the service with dismiss, which clears every notification
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(true, tap.getBooleanExtra("dismiss", false));
		// The tap intent, delivered as start id 2, must remove the notification and stop the
		// sound.
		service.withIntent(tap).startCommand(0, 2);
		assertEquals(0, shadow.size());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());

		// the system restarts the sticky service after killing its process, without an intent
		service.get().onStartCommand(null, Service.START_FLAG_RETRY, 3);
		// A null intent must neither post again nor fail.
		assertEquals(0, shadow.size());
	}

	private static java.util.List<View> views(WindowManager wm) {
		// Returns the views added through Robolectric's window manager, where the overlay appears
		// when shown.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	@Test
	public void callServiceShowsItsOverlayWhileTheCallRings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		View overlay = new View(app);
		// The overlay view and its width are set statically before the service is created, and the
		// service reads them when it shows the overlay.
		ListeningCallService.setView(overlay);
		ListeningCallService.setProperty("width", "200");
		ServiceController<ListeningCallService> service = Robolectric.buildService(ListeningCallService.class).create();

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call is expected to add the overlay, with the configured width in its layout
		// parameters.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		assertSame(overlay, views(wm).get(0));
		assertEquals(200, ((WindowManager.LayoutParams) overlay.getLayoutParams()).width);

		// with the incoming screen switched off in the settings, a new ringing call shows nothing
		service.destroy();
		// Destroying the service removes the overlay.
		assertEquals(0, views(wm).size());
		// The settings file is written before the new service is created, so that service starts
		// with the incoming screen turned off.
		File settings = new File(app.getFilesDir(), "sys_settings_screen_path");
		FileOutputStream out = new FileOutputStream(settings);
		out.write("{\"showComingCallScreen\":\"false\"}".getBytes("UTF-8"));
		out.close();
		Robolectric.buildService(ListeningCallService.class).create();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		assertEquals(0, views(wm).size());
	}

	@Test
	public void callServiceTextsTheCallerOfAMissedCallUntilItIsDestroyed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ListeningCallService.setView(new View(app));
		FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "sys_settings_path"));
		// The no-answer text window runs from 00:00 to 23:59, so the test's run time falls inside
		// it.
		out.write("{\"hangupSMS_Starttime_WhenNoAnswer\":\"00:00\",\"hangupSMS_Endtime_WhenNoAnswer\":\"23:59\"}".getBytes("UTF-8"));
		out.close();
		ServiceController<ListeningCallService> service = Robolectric.buildService(ListeningCallService.class).create();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		// a missed call from a hidden number has no one to text
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertNull(sms.getLastSentTextMessageParams());
		// a missed call, with the incoming screen shown as by default, gets the hang-up text
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		// The hang-up text goes to the number of the missed call.
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());

		// once the service is destroyed, calls are no longer answered with a text
		sms.clearLastSentTextMessageParams();
		service.destroy();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertNull(sms.getLastSentTextMessageParams());
	}
}
