package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The seek bar and the progress bar do what their attributes say and follow their bound field. */
@RunWith(RobolectricTestRunner.class)
public class SeekAndProgressBarTest {

	private TestWindowActivity open() {
		return Robolectric.buildActivity(TestWindowActivity.class).setup().get();
	}

	@Test
	public void seekBarKeepsItsRangeSnapsToStepAndCollectsItsValue() throws Exception {
		TestWindowActivity act = open();
		final List<String> events = new ArrayList<String>();
		UMSeekBar seek = (UMSeekBar) ThirdControl.createControl(new UMSeekBar(act), 1275787001,
				new String[] { "width", "fill", "max", "100", "min", "10", "step", "5", "bindfield", "volume" });
		seek.setup();
		act.viewPage.addView(seek);
		OnEventListener rec = new OnEventListener() {
			public void onEvent(View sender, UMEventArgs args) {
				events.add(((UMSeekBar) sender).getProperty("value"));
			}
		};
		seek.setEvent("onseekbarchange", rec);
		seek.setEvent("onchange", rec);
		assertEquals("100", seek.getProperty("max"));

		// below min is lifted to min
		seek.setProperty("value", "3");
		assertEquals(10, seek.getProgress());
		// releasing the thumb snaps down to a multiple of step and raises onchange
		seek.setProgress(37);
		events.clear();
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals("35", seek.getProperty("value"));
		assertEquals("35", events.get(events.size() - 1));
		// within one step of max it goes to max
		seek.setProgress(98);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(100, seek.getProgress());

		act.dataCollect();
		assertEquals("100", act.getUMContext().getString("volume"));
		act.setUMContext("{\"volume\":\"60\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60, seek.getProgress());

		// a disabled bar ignores touches
		seek.setProperty(attrs("disabled", "disabled"));
		long now = SystemClock.uptimeMillis();
		assertFalse(seek.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		assertEquals("true", seek.getProperty("disabled"));
	}

	@Test
	public void progressBarTakesItsAttributesAndFollowsItsBoundField() throws Exception {
		TestWindowActivity act = open();
		// built the way the update dialog builds its bar
		UMProgressBar bar = (UMProgressBar) ThirdControl.createControl(new UMProgressBar(act), 1275787002,
				new String[] { "progress", "50", "max", "200", "progresscolor", "#0000ff", "width", "120.0",
						"bindfield", "job.done" });
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());
		assertEquals("50", bar.getProperty("progress"));
		assertFalse(bar.isIndeterminate());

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

	private static com.galnovex.uap.um.base.UMAttributeSet attrs(String k, String v) {
		com.galnovex.uap.um.base.UMAttributeSet a = new com.galnovex.uap.um.base.UMAttributeSet();
		a.put(k, v);
		return a;
	}
}
