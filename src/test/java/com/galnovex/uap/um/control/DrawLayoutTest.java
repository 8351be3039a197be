package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.control.umdraw.DrawView;
import com.galnovex.uap.um.util.ResourceUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The drawing board as a window builds it: strokes, pen colour, undo/redo and saving the picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawLayoutTest {

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void strokeIsDrawnUndoneRedoneAndSavedToTheOutFile() throws Exception {
		ControlWindowActivity act = Robolectric.buildActivity(ControlWindowActivity.class).setup().get();
		File out = new File(act.getCacheDir(), "pics/x.png");
		act.show("<window id=\"w\" controller=\"Main\" namespace=\"demo\"><div id=\"col\">"
				+ "<draw id=\"board\" out=\"" + out.getAbsolutePath() + "\"/>"
				+ "</div></window>");
		shadowOf(Looper.getMainLooper()).idle();
		DrawLayout board = (DrawLayout) act.getControl("board");
		DrawView canvas = (DrawView) board.findViewById(ResourceUtil.getId(act, "myView"));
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
		assertEquals(Color.BLUE, canvas.getBitmap().getPixel(20, 20));

		board.findViewById(ResourceUtil.getId(act, "undo")).performClick();
		assertEquals(Color.WHITE, canvas.getBitmap().getPixel(20, 20));
		board.findViewById(ResourceUtil.getId(act, "redo")).performClick();
		assertEquals(Color.BLUE, canvas.getBitmap().getPixel(20, 20));

		board.findViewById(ResourceUtil.getId(act, "savePic")).performClick();
		assertEquals(out.getAbsolutePath(), board.getProperty("out"));
		Bitmap saved = BitmapFactory.decodeFile(out.getAbsolutePath());
		assertNotNull(saved);
		assertEquals(200, saved.getWidth());
		assertTrue(Color.blue(saved.getPixel(20, 20)) > 200 && Color.red(saved.getPixel(20, 20)) < 60);
	}
}
