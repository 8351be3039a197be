/*
 * Tests the scanner control placed in a window with bindfield qr and an onscansuccess handler. One
 * path hands a decoded Result straight to handleDecode. The other lays the control out at 240x320,
 * opens its surface, paints a QR code into the luminance part of a blank preview frame and runs
 * the frame through a DecodeHandler. Either way the text must reach the control's value, the qr
 * context field and one logged script call. The formatcode attribute narrows the formats that get
 * through. The static UMTwoDCode.formatcode outlives each instance, so it is cleared after every
 * test, once the camera is paused.
 */
package com.galnovex.uap.um.control.zxingtwodcode.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;

import com.galnovex.uap.um.control.UMTwoDCode;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The two-dimensional code scanner as a window builds it: a read code reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class UMTwoDCodeTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();
	private NWWindowActivity act;
	private UMTwoDCode scan;

	/**
	 * Every media source reports a duration of 200 ms with no preparation delay, so the beep can
	 * be loaded while the window is built.
	 */
	private void open(String formatcode) throws Exception {
		// the beep the scanner loads from its assets
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		act = window.show("<div id=\"col\"><twodcode id=\"scan\" bindfield=\"qr\" formatcode=\"" + formatcode
				+ "\" onscansuccess=\"javascript:hit()\"/></div>");
		scan = (UMTwoDCode) act.getControl("scan");
	}

	@After
	public void closeCamera() {
		// scan stays null when open failed before the control was found.
		if (scan != null) {
			scan.onPause();
		}
		UMTwoDCode.formatcode = "";
	}

	@Test
	public void readCodeBuzzesFiresScanSuccessAndFillsValueAndBoundField() throws Exception {
		open("");
		scan.handleDecode(new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
		// The idle lets the value, context and script call work posted to the main looper run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", scan.getProperty("value"));
		assertEquals("hello", act.getUMContext().getString("qr"));
		assertEquals("[scan]", senders().toString());
		// A successful read also starts the vibrator, which the shadow reports as vibrating.
		assertTrue(shadowOf((Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	/** Opens the camera on a 240x320 preview and decodes a frame holding a QR code of text. */
	private void decodeFrameOf(String text) throws Exception {
		int w = 240, h = 320;
		scan.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		scan.layout(0, 0, w, h);
		SurfaceView surface = (SurfaceView) scan.getChildAt(0);
		scan.surfaceCreated(surface.getHolder());

		// the Y plane of a preview frame: the code in the middle, black on white
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
		// A YUV 4:2:0 frame is w*h luminance bytes plus half as many chroma bytes: 240*320*3/2 =
		// 115200.
		byte[] frame = new byte[w * h * 3 / 2];
		// Every luminance byte starts at 255, white.
		java.util.Arrays.fill(frame, (byte) 255);
		// The 120x120 code is centred: left = (240-120)/2 = 60 and top = (320-120)/2 = 100.
		int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
		for (int y = 0; y < qr.getHeight(); y++)
			for (int x = 0; x < qr.getWidth(); x++)
				if (qr.get(x, y))
					frame[(top + y) * w + left + x] = 0;

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.POSSIBLE_FORMATS, new Vector<BarcodeFormat>(DecodeFormatManager.defaultFormats()));
		// The message carries the width in arg1, the height in arg2 and the frame as obj.
		// handleMessage is called directly, so the decode runs on this thread.
		new DecodeHandler(scan, hints).handleMessage(Message.obtain(null, CaptureActivityHandler.DECODE, w, h, frame));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void decodeHandlerReadsAQrCodeFromAPreviewFrame() throws Exception {
		open("");
		decodeFrameOf("hello");
		assertEquals("hello", scan.getProperty("value"));
		assertEquals("hello", act.getUMContext().getString("qr"));
		assertEquals(1, senders().size());
	}

	@Test
	public void formatcodeLetsOnlyItsFormatsThrough() throws Exception {
		open("EAN_13");
		decodeFrameOf("hello");
		// EAN_13 alone keeps the QR read out: value stays empty and no script call is made.
		assertEquals("", scan.getProperty("value"));
		assertEquals(0, senders().size());

		// names are compared without case or underscores; the scanner is still scanning
		scan.setProperty("formatcode", "ean_13, qrcode");
		decodeFrameOf("hello");
		assertEquals("hello", scan.getProperty("value"));
		assertEquals(1, senders().size());
	}
}
