/*
 * Checks two outbound paths. UMWXShare calls are recorded in WXAPIFactory.SENT, a static list, so
 * each request's scene, media object and fields can be read back in order. The push test registers
 * a device with a local push server, starts the listening service from the intent the window asked
 * for, pushes one message and polls the main looper until a notification is posted and the
 * listener has been called. The push server and service are stopped in finally so their threads
 * and port do not outlive the test.
 */
package com.galnovex.uap.um.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.galnovex.pushclient.PushServiceManager;
import com.galnovex.pushclient.standin.PushStandInServer;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.ServiceInvoker;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.upush.NotificationActivityImple;
import com.galnovex.uap.um.upush.PushServiceListenService;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Scripts share to the WeChat stand-in; the push client registers with the push stand-in and a pushed message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAndPushTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	private NWWindowActivity open() throws Exception {
		return window.show("");
	}

	@Test
	public void sharesReachTheWeChatStandIn() throws Exception {
		NWWindowActivity act = open();
		// SENT is static and shared across tests, so it is cleared before counting.
		WXAPIFactory.SENT.clear();
		File img = new File(act.getFilesDir(), "pic.png");
		// A 400x200 red bitmap is saved as PNG so sendImage has real image bytes and can build a
		// thumbnail.
		Bitmap bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(img);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// init is called before any send.
		ServiceInvoker.run(act, "UMWXShare.init", "{\"appid\":\"wx123\"}");
		ServiceInvoker.run(act, "UMWXShare.sendText", "{\"text\":\"hello\",\"type\":\"timeline\"}");
		ServiceInvoker.run(act, "UMWXShare.sendImage", "{\"image\":\"" + img.getAbsolutePath() + "\"}");
		ServiceInvoker.run(act, "UMWXShare.sendTextandImage",
				"{\"url\":\"http://example.invalid/a\",\"title\":\"T\",\"des\":\"D\",\"image\":\"\",\"type\":\"session\"}");

		assertEquals(3, WXAPIFactory.SENT.size());
		SendMessageToWX.Req text = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
		// type "timeline" maps to the timeline scene; the image request below, with no type, goes
		// to the session scene.
		assertEquals(SendMessageToWX.WXSceneTimeline, text.scene);
		SendMessageToWX.Req image = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
		assertTrue(((WXImageObject) image.message.mediaObject).imageData.length > 0);
		assertNotNull(image.message.thumbData);
		assertEquals(SendMessageToWX.WXSceneSession, image.scene);
		SendMessageToWX.Req page = (SendMessageToWX.Req) WXAPIFactory.SENT.get(2);
		assertEquals("http://example.invalid/a", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		assertEquals("T", page.message.title);
		assertEquals("D", page.message.description);

		// a missing image is refused with a message, not sent
		ServiceInvoker.run(act, "UMWXShare.sendImage", "{\"image\":\"/no/such.png\"}");
		// The count stays at 3: the missing file was refused before any request was built.
		assertEquals(3, WXAPIFactory.SENT.size());
	}

	@Test
	public void pushedMessageBecomesANotification() throws Exception {
		NWWindowActivity act = open();
		Application app = act.getApplication();
		PushStandInServer server = new PushStandInServer();
		ServiceController<PushServiceListenService> service = null;
		try {
			final List<String> dealt = new ArrayList<String>();
			UMEventArgs args = new UMEventArgs(act);
			args.put("ip", "127.0.0.1");
			args.put("port", String.valueOf(server.getPort()));
			UMPush.registerDevice(args, new UMPush.UMNotificationListener() {
				public void dealNotification(String title) {
					dealt.add(title);
				}
			});
			String deviceId = PushServiceManager.getDeviceId();
			// registerDevice stores the device id in the application context under "pushdeviceid".
			assertEquals(deviceId, ApplicationContext.getCurrent(act).getValue("pushdeviceid"));

			// the window asked for the listening service; start it as the system would
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(PushServiceListenService.getAction(), started.getAction());
			assertEquals(app.getPackageName(), started.getPackage());
			service = Robolectric.buildService(PushServiceListenService.class, started).create().startCommand(0, 1);

			// Waits up to 10 s for the client to reach the server before pushing.
			assertTrue(server.awaitDevice(deviceId, 10000));
			assertTrue(server.push(deviceId, "Meeting", "at 3 pm"));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			long end = System.currentTimeMillis() + 10000;
			// the message arrives on the client's thread and reaches the window through the main looper
			while ((shadowOf(nm).getAllNotifications().isEmpty() || dealt.isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			Notification n = shadowOf(nm).getAllNotifications().get(0);
			// The posted title is the fixed text "notification_title", not the pushed title; the
			// pushed body becomes the text.
			assertEquals("notification_title", n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("at 3 pm", n.extras.getString(Notification.EXTRA_TEXT));
			Intent click = shadowOf(n.contentIntent).getSavedIntent();
			// Tapping opens NotificationActivityImple with the body under "content".
			assertEquals(NotificationActivityImple.class.getName(), click.getComponent().getClassName());
			assertEquals("at 3 pm", click.getStringExtra("content"));
			// The listener received the pushed title, "Meeting", once.
			assertEquals("[Meeting]", dealt.toString());

			// an unknown device gets nothing
			assertFalse(server.push("nobody", "x", "y"));
		} finally {
			if (service != null)
				service.destroy();
			server.stop();
		}
	}
}
