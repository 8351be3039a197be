package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.scriptCalls;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import java.util.List;

import org.json.JSONArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seek bar and the progress bar do what their attributes say and follow their bound field. */
@RunWith(RobolectricTestRunner.class)
public class SeekAndProgressBarTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void seekBarKeepsItsRangeSnapsToStepAndCollectsItsValue() throws Exception {
		NWWindowActivity act = window.show("<seekbar id=\"seek\" width=\"fill\" max=\"100\" min=\"10\" step=\"5\" bindfield=\"volume\""
				+ " onseekbarchange=\"javascript:moving()\" onchange=\"javascript:moved()\"/>");
		UMSeekBar seek = (UMSeekBar) act.getControl("seek");
		// max reads back as given.
		assertEquals("100", seek.getProperty("max"));

		// below min is lifted to min
		seek.setProperty("value", "3");
		assertEquals(10, seek.getProgress());
		// releasing the thumb snaps down to a multiple of step and raises onchange
		seek.setProgress(37);
		// This calls the listener directly, as releasing the thumb would.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// 37 snaps down to 35, the multiple of step 5 at or below it.
		assertEquals("35", seek.getProperty("value"));
		// onchange comes after the snap's change
		List<JSONArray> calls = scriptCalls();
		assertEquals("javascript:moving()", calls.get(calls.size() - 2).getString(1));
		assertEquals("javascript:moved()", calls.get(calls.size() - 1).getString(1));
		// within one step of max it goes to max
		seek.setProgress(98);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// 98 is within one step (5) of max 100, so it goes to 100, not 95.
		assertEquals(100, seek.getProgress());

		act.dataCollect();
		assertEquals("100", act.getUMContext().getString("volume"));
		act.setUMContext("{\"volume\":\"60\"}");
		// A bound field reaches the bar through the main looper, so it must idle first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, seek.getProgress());
		// a small max is scaled; a value set afterwards reads back and is collected as given
		seek.setProperty("max", "5");
		seek.setProperty("value", "3");
		act.dataCollect();
		assertEquals("3", act.getUMContext().getString("volume"));

		// a disabled bar ignores touches
		seek.setProperty(attrs("disabled", "disabled"));
		long now = SystemClock.uptimeMillis();
		assertFalse(seek.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		assertEquals("true", seek.getProperty("disabled"));
	}

	@Test
	public void progressBarTakesItsAttributesAndFollowsItsBoundField() throws Exception {
		// A width with a decimal point, 120.0, is accepted.
		NWWindowActivity act = window.show("<progressbar id=\"bar\" progress=\"50\" max=\"200\" progresscolor=\"#0000ff\""
				+ " width=\"120.0\" bindfield=\"job.done\"/>");
		UMProgressBar bar = (UMProgressBar) act.getControl("bar");
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());
		assertEquals("50", bar.getProperty("progress"));
		// With a progress given, the bar is not indeterminate.
		assertFalse(bar.isIndeterminate());

		// The nested field job.done is addressed with a dotted path.
		act.setUMContext("{\"job\":{\"done\":\"150\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(150, bar.getProgress());
		bar.setProperty("progress", "180");
		act.dataCollect();
		assertEquals("180", act.getUMContext().getString("job.done"));

		bar.setProperty("display", "none");
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("none", bar.getProperty("display"));
	}

	/**
	 * Builds a one-entry attribute set for setProperty.
	 */
	private static com.galnovex.uap.um.base.UMAttributeSet attrs(String k, String v) {
		com.galnovex.uap.um.base.UMAttributeSet a = new com.galnovex.uap.um.base.UMAttributeSet();
		a.put(k, v);
		return a;
	}
}
