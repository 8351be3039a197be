package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.widget.ImageView;

import com.galnovex.uap.um.control.image.UMStativeImage;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Images and image buttons as windows build them. */
@RunWith(RobolectricTestRunner.class)
public class ImageControlsTest {

	private ControlWindowActivity open() {
		return Robolectric.buildActivity(ControlWindowActivity.class).setup().get();
	}

	/** a class-path placeholder image copied into the app's files */
	private static void copyImage(ControlWindowActivity act, String to) throws Exception {
		File f = new File(act.getFilesDir(), to);
		f.getParentFile().mkdirs();
		InputStream in = ImageControlsTest.class.getClassLoader()
				.getResourceAsStream("com/galnovex/uap/um/drawable/publicloading.png");
		FileOutputStream out = new FileOutputStream(f);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.close();
		in.close();
	}

	@Test
	public void describedImagesAndImageButtonShowTheirPicturesTextAndRunTheAction() throws Exception {
		ControlWindowActivity act = open();
		copyImage(act, "pics/photo.png");
		act.show("<window id=\"w\" controller=\"Main\" namespace=\"demo\"><div id=\"col\">"
				+ "<image id=\"res\" src=\"lightspot\" scaletype=\"fitxy\" width=\"100\" height=\"60\"/>"
				+ "<image id=\"file\" src=\"pics/photo.png\" roundstyle=\"Circle\"/>"
				+ "<imagebutton id=\"scan\" value=\"Scan\" icon-background-image=\"graylightpot\""
				+ " imagebuttontype=\"icontext\" onclick=\"action:hit\"/>"
				+ "</div></window>");

		// a drawable resource named by src, scaled as scaletype says
		UMImage res = (UMImage) act.getControl("res");
		assertTrue(res.getDrawable() instanceof BitmapDrawable);
		UMStativeImage inner = (UMStativeImage) res.getChildAt(0);
		assertEquals(ImageView.ScaleType.FIT_XY, inner.getScaleType());
		assertEquals("lightspot", res.getProperty("src"));

		// a file under the app's files, drawn as a circle
		UMImage file = (UMImage) act.getControl("file");
		assertNotNull(file.getDrawable());
		assertEquals(2, ((UMStativeImage) file.getChildAt(0)).roundstyle);

		// the image button: icon above its text; a click runs its action
		UMImageButton scan = (UMImageButton) act.getControl("scan");
		assertEquals(2, scan.getChildCount());
		UMImage icon = (UMImage) scan.getChildAt(0);
		assertTrue(icon.getBackground() instanceof BitmapDrawable);
		assertEquals("Scan", ((UMLabel) scan.getChildAt(1)).getText().toString());
		scan.performClick();
		assertEquals(1, act.senders.size());
		assertSame(scan, act.senders.get(0));
	}

	@Test
	public void imageFlipperShowsItsDataSourceAndFlipsByIndexAndByItself() {
		ControlWindowActivity act = open();
		UMImageFlipper flipper = (UMImageFlipper) ThirdControl.createControl(new UMImageFlipper(act), 1275789001,
				new String[] { "width", "fill", "height", "120", "onnextflipper", "action:hit",
						"datasource", "[{\"src\":\"lightspot\",\"title\":\"A\"},{\"image\":\"graylightpot\",\"title\":\"B\"}]" });
		act.setContentView(flipper);
		ViewPager pager = (ViewPager) flipper.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());

		pager.setCurrentItem(1); // as a swipe does
		assertEquals(1, act.senders.size());
		assertSame(flipper, act.senders.get(0));
		assertEquals("1", flipper.getProperty("viewindex"));

		// auto flip: after the last image the first comes again, unless looping is off
		flipper.setProperty("interval", "100");
		flipper.setProperty("autoflip", "true");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, pager.getCurrentItem());
		flipper.setProperty("isloop", "false");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, act.senders.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, pager.getCurrentItem());
	}
}
