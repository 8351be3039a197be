/*
 * Shows a window holding one draw control, picks blue in the pen colour dialog, draws a stroke on
 * the inner DrawView and checks the pixel where it started through undo, redo and saving. The
 * board's buttons and canvas are found by resource-name ids through ResourceUtil, not by window
 * ids. Native graphics mode lets the bitmap and the saved PNG hold real pixel colours.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.control.umdraw.DrawView;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.util.ResourceUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The drawing board as a window builds it: strokes, pen colour, undo/redo and saving the picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawLayoutTest {
	@Rule
	public DynamicWindow window = new DynamicWindow();

	/**
	 * The event's down and event times are both zero, and the event is recycled right after
	 * dispatch.
	 */
	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void strokeIsDrawnUndoneRedoneAndSavedToTheOutFile() throws Exception {
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics/x.png");
		NWWindowActivity act = window.show("<div id=\"col\"><draw id=\"board\" out=\"" + out.getAbsolutePath() + "\"/></div>");
		DrawLayout board = (DrawLayout) act.getControl("board");
		DrawView canvas = (DrawView) board.findViewById(ResourceUtil.getId(act, "myView"));
		// Gives the canvas a 200 by 200 bitmap before any touch; the saved width of 200 checked
		// below comes from this call.
		canvas.init(200, 200, null);

		// the colour picker's blue swatch becomes the pen colour
		board.findViewById(ResourceUtil.getId(act, "penColor")).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		swatches.getChildAt(5).performClick();
		assertFalse(picker.isShowing());

		touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
		touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
		touch(canvas, MotionEvent.ACTION_MOVE, 100, 120);
		touch(canvas, MotionEvent.ACTION_UP, 100, 120);
		// (20,20) is where ACTION_DOWN landed, so the stroke's start covers it even though the
		// moves go elsewhere.
		assertEquals(Color.BLUE, canvas.getBitmap().getPixel(20, 20));

		board.findViewById(ResourceUtil.getId(act, "undo")).performClick();
		// Undo leaves the start pixel white, the canvas's blank colour.
		assertEquals(Color.WHITE, canvas.getBitmap().getPixel(20, 20));
		board.findViewById(ResourceUtil.getId(act, "redo")).performClick();
		assertEquals(Color.BLUE, canvas.getBitmap().getPixel(20, 20));

		board.findViewById(ResourceUtil.getId(act, "savePic")).performClick();
		assertEquals(out.getAbsolutePath(), board.getProperty("out"));
		Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
		assertNotNull(saved);
		assertEquals(200, saved.getWidth());
		// The decoded PNG is checked by channel ranges rather than for equality with Color.BLUE,
		// allowing for small changes in the pixel's value on the round trip through the file.
		assertTrue(Color.blue(saved.getPixel(20, 20)) > 200 && Color.red(saved.getPixel(20, 20)) < 60);
	}
}
