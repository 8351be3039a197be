/*
 * Builds image controls from window markup and checks what they draw and do. A UMImage wraps an
 * inner UMStativeImage whose scale type and round style follow the attributes. A UMImageButton
 * holds a UMImage icon followed by a UMLabel, and a UMImageFlipper holds a ViewPager over its
 * datasource. Taps are sent as raw touch events and the main looper is idled, so the controls' own
 * touch logic runs. Network pictures come from a local HttpServer, and the network test polls
 * until the loads land.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.uap.um.control.image.UMGif;
import com.galnovex.uap.um.control.image.UMStativeImage;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images and image buttons as windows build them. */
@RunWith(RobolectricTestRunner.class)
public class ImageControlsTest {

	/**
	 * The rule builds windows through show and records, in senders, the ids of controls whose
	 * action ran.
	 */
	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void describedImagesAndImageButtonShowTheirPicturesTextAndRunTheAction() throws Exception {
		// Pictures are named either as drawable resources, such as lightspot, or as project files,
		// such as logo.png.
		NWWindowActivity act = window.show("<div id=\"col\">"
				+ "<image id=\"res\" src=\"lightspot\" scaletype=\"fitxy\" width=\"100\" height=\"60\"/>"
				+ "<image id=\"file\" src=\"logo.png\" roundstyle=\"Circle\"/>"
				+ "<imagebutton id=\"scan\" value=\"Scan\" icon-background-image=\"logo.png\""
				+ " imagebuttontype=\"icontext\" onclick=\"javascript:hit()\"/>"
				+ "<imagebutton id=\"only\" value=\"Go\" icon-background-image=\"logo.png\" imagebuttontype=\"icon\"/></div>");

		// a drawable resource named by src, scaled as scaletype says
		UMImage res = (UMImage) act.getControl("res");
		assertTrue(res.getDrawable() instanceof BitmapDrawable);
		UMStativeImage inner = (UMStativeImage) res.getChildAt(0);
		assertEquals(ImageView.ScaleType.FIT_XY, inner.getScaleType());
		assertEquals("lightspot", res.getProperty("src"));

		// a file of the project (its resource logo.png), drawn as a circle
		UMImage file = (UMImage) act.getControl("file");
		assertNotNull(file.getDrawable());
		// roundstyle 2 is the circle that roundstyle Circle asks for, the same value a large
		// border-radius gives in the network test.
		assertEquals(2, ((UMStativeImage) file.getChildAt(0)).roundstyle);

		// the image button: icon above its text; a click runs its action
		UMImageButton scan = (UMImageButton) act.getControl("scan");
		// The icontext type gives two children, the icon first and the label second.
		assertEquals(2, scan.getChildCount());
		UMImage icon = (UMImage) scan.getChildAt(0);
		assertTrue(icon.getBackground() instanceof BitmapDrawable);
		assertEquals("Scan", ((UMLabel) scan.getChildAt(1)).getText().toString());
		scan.performClick();
		// The one click ran the action once, recorded under the id scan.
		assertEquals("[scan]", senders().toString());

		// an icon-only button turned into icon and text shows its icon above its text
		UMImageButton only = (UMImageButton) act.getControl("only");
		// An icon-only button has just its icon; switching the type adds the label built from
		// value.
		assertEquals(1, only.getChildCount());
		only.setProperty("imagebuttontype", "icontext");
		assertEquals(2, only.getChildCount());
		assertEquals("Go", ((UMLabel) only.getChildAt(1)).getText().toString());
	}

	@Test
	public void toggleImageButtonKeepsItsPressedLookAndDisabledIgnoresTaps() throws Exception {
		// istogglebutton makes each tap flip checked and switch the label between color and
		// font-pressed-color.
		NWWindowActivity act = window.show("<imagebutton id=\"b\" value=\"Mark\" imagebuttontype=\"icontext\" istogglebutton=\"true\""
				+ " color=\"#000000\" font-pressed-color=\"#FF0000\" onclick=\"javascript:hit()\"/>");
		UMImageButton b = (UMImageButton) act.getControl("b");
		UMLabel label = (UMLabel) b.getChildAt(1);
		tap(b);
		assertEquals("true", b.getProperty("checked"));
		assertEquals(Color.RED, label.getCurrentTextColor());
		tap(b);
		assertEquals("false", b.getProperty("checked"));
		assertEquals(Color.BLACK, label.getCurrentTextColor());
		// Both taps ran onclick.
		assertEquals(2, senders().size());

		// Once disabled, a tap neither runs onclick nor flips checked, so both counts stay as they
		// were.
		b.setProperty("disabled", "true");
		tap(b);
		assertEquals(2, senders().size());
		assertEquals("false", b.getProperty("checked"));
	}

	/**
	 * Sends a down event and, 10 ms later, an up event at (1,1) straight to onTouchEvent, then
	 * idles the main looper. The control's own touch handling, not performClick, decides what
	 * happens.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a 1x1 GIF */
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
			(byte) 0xff, (byte) 0xff, (byte) 0xff, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';' };

	@Test
	public void roundingZoomAnimatedAndFailedNetworkImages() throws Exception {
		// Counts requests for paths not ending in .gif. Those get 404 with no body, while .gif
		// paths get the GIF bytes with 200.
		final AtomicInteger misses = new AtomicInteger();
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URLs.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				boolean gif = ex.getRequestURI().getPath().endsWith(".gif");
				if (!gif)
					misses.incrementAndGet();
				// A length of -1 sends the headers with no body, which is what the 404 needs.
				ex.sendResponseHeaders(gif ? 200 : 404, gif ? GIF.length : -1);
				OutputStream out = ex.getResponseBody();
				if (gif)
					out.write(GIF);
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// a .gif address plays in a GIF view once downloaded; a picture that cannot be loaded
			// shows errimage (also while it loads)
			NWWindowActivity act = window.show("<image id=\"img\" width=\"100\" height=\"60\" src=\"lightspot\" border-radius=\"20\"/>"
					+ "<image id=\"anim\" src=\"" + base + "run.gif\"/><image id=\"broken\" errimage=\"logo.png\" src=\"" + base + "missing.png\"/>");
			// border-radius below half of both sides rounds the corners, otherwise the image is a circle
			UMImage img = (UMImage) act.getControl("img");
			UMStativeImage inner = (UMStativeImage) img.getChildAt(0);
			// Half of the 60 px height is 30. A radius of 20 is below it, giving roundstyle 1 with
			// roundsize 20. A radius of 30 is not below it, giving the circle, 2.
			assertEquals(1, inner.roundstyle);
			assertEquals(20, inner.roundsize);
			img.setProperty("border-radius", "30");
			assertEquals(2, inner.roundstyle);
			// zoom: the reloaded image is fitted into the control
			img.setProperty("zoom", "true");
			assertEquals(ImageView.ScaleType.FIT_CENTER, inner.getScaleType());
			assertNotNull(img.getDrawable());

			UMImage anim = (UMImage) act.getControl("anim");
			UMImage broken = (UMImage) act.getControl("broken");
			// The downloads finish off the main thread, so the loop sleeps and idles the looper
			// until the GIF view, the 404 and the error image have all appeared. It gives up after
			// 5 seconds so that the asserts report whatever is missing.
			long end = System.currentTimeMillis() + 5000;
			while ((!(anim.getChildAt(0) instanceof UMGif) || misses.get() == 0
					|| !(broken.getDrawable() instanceof BitmapDrawable))
					&& System.currentTimeMillis() < end) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(anim.getChildAt(0) instanceof UMGif);
			// Exactly one miss: missing.png was fetched once.
			assertEquals(1, misses.get());
			assertTrue(broken.getDrawable() instanceof BitmapDrawable);
		} finally {
			// The server is stopped in finally so that its port is released even when an assert
			// fails.
			server.stop(0);
		}
	}

	@Test
	public void imageFlipperShowsItsDataSourceAndFlipsByIndexAndByItself() throws Exception {
		// The two entries name their picture under different keys, src and image, and both become
		// pages. The second flipper has no datasource at all.
		NWWindowActivity act = window.show("<imageflipper id=\"flipper\" width=\"fill\" height=\"120\" onnextflipper=\"javascript:hit()\""
				+ " datasource='[{\"src\":\"lightspot\",\"title\":\"A\"},{\"image\":\"graylightpot\",\"title\":\"B\"}]'/>"
				+ "<imageflipper id=\"empty\" height=\"50\"/>");
		UMImageFlipper flipper = (UMImageFlipper) act.getControl("flipper");
		ViewPager pager = (ViewPager) flipper.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());

		pager.setCurrentItem(1); // as a swipe does
		// Changing the page runs onnextflipper under the flipper's id, and viewindex follows the
		// page.
		assertEquals("[flipper]", senders().toString());
		assertEquals("1", flipper.getProperty("viewindex"));

		// auto flip: after the last image the first comes again, unless looping is off
		flipper.setProperty("interval", "100");
		flipper.setProperty("autoflip", "true");
		// From page 1, one 100 ms interval wraps the flip to page 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, pager.getCurrentItem());
		// With isloop false the next flip goes from 0 to 1, and later intervals leave the pager on
		// that last page.
		flipper.setProperty("isloop", "false");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, senders().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, pager.getCurrentItem());

		// zoom: a double tap enlarges the picture and a second one restores it; without zoom it stays
		ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, 1);
		// Without zoom, the double tap leaves FIT_XY.
		doubleTap(page);
		assertEquals(ImageView.ScaleType.FIT_XY, page.getScaleType());
		flipper.setProperty("zoom", "true");
		try {
			doubleTap(page);
			// With zoom, the first double tap switches to MATRIX for the enlarged picture and the
			// second returns to FIT_XY.
			assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
			doubleTap(page);
			assertEquals(ImageView.ScaleType.FIT_XY, page.getScaleType());
		} finally {
			// iszoom is a static field shared by every flipper, so it is reset in finally to keep
			// later tests unaffected.
			UMImageFlipper.iszoom = false;
		}

		// looping turned on over loaded images, a title size with its unit, and the index of a
		// flipper whose images are not loaded yet
		flipper.setProperty("isloop", "true");
		pager.setCurrentItem(0);
		// A size given in px is taken in pixels, so title A's view reports 20.
		flipper.setProperty("titlelabelfontsize", "20px");
		ArrayList<View> titles = new ArrayList<View>();
		flipper.findViewsWithText(titles, "A", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(20f, ((TextView) titles.get(0)).getTextSize(), 0f);
		// A flipper with no images reports index 0.
		assertEquals("0", ((UMImageFlipper) act.getControl("empty")).getProperty("viewindex"));
	}

	/**
	 * Sends two down-up pairs at (5,5), 100 ms apart, then idles 400 ms so that delayed tap
	 * handling runs before the caller checks.
	 */
	private static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5, 0));
		v.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.onTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}
}
