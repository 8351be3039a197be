package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.control.circle.CircleImageView;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.order.CRTOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A dynamic window builds the input, picker, bar and media controls from their tags. */
@RunWith(RobolectricTestRunner.class)
public class ControlTagsTest {

	private static UMAttributeSet attrs(String... kv) {
		UMAttributeSet a = new UMAttributeSet();
		for (int i = 0; i < kv.length; i += 2) {
			a.put(kv[i], kv[i + 1]);
		}
		return a;
	}

	@Test
	public void tagsCreateTheirControlsWithTheirAttributes() throws Exception {
		TestWindowActivity act = Robolectric.buildActivity(TestWindowActivity.class).setup().get();
		RBFunction f = new RBFunction();
		f.addOrder(new CRTOrder("div", "panel", null, attrs("width", "fill")));
		f.addOrder(new CRTOrder("password", "pwd", "panel", attrs("value", "abc")));
		f.addOrder(new CRTOrder("number", "qty", "panel", attrs("max", "10", "value", "25")));
		f.addOrder(new CRTOrder("date", "day", "panel", attrs("format", "yyyy-MM-dd", "value", "2024-05-06")));
		f.addOrder(new CRTOrder("time", "at", "panel", attrs("value", "08:30")));
		f.addOrder(new CRTOrder("datetime", "when", "panel", attrs("value", "2024-05-06 08:30:00")));
		f.addOrder(new CRTOrder("datepicker", "dp", "panel", attrs("year", "2023", "month", "2", "day", "1")));
		f.addOrder(new CRTOrder("timepicker", "tp", "panel", null));
		f.addOrder(new CRTOrder("seekbar", "vol", "panel", attrs("max", "50", "value", "20")));
		f.addOrder(new CRTOrder("progressbar", "pb", "panel", attrs("max", "10", "progress", "4")));
		f.addOrder(new CRTOrder("audio", "au", "panel", attrs("src", "a.mp3")));
		f.addOrder(new CRTOrder("video", "vv", "panel", attrs("src", "b.mp4")));
		f.addOrder(new CRTOrder("camera", "cam", "panel", null));
		f.addOrder(new CRTOrder("webview", "web", "panel", attrs("supportzoom", "false")));
		f.addOrder(new CRTOrder("imageselector", "imgs", "panel", attrs("columns", "2")));
		f.addOrder(new CRTOrder("circleimage", "avatar", "panel", null));
		f.addOrder(new CRTOrder("localactivity", "sub", "panel", null));
		ViewGroup panel = (ViewGroup) new RoyalBlueRunner(act).execute(f);
		act.viewPage.addView(panel);

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, panel.getChildCount());
		assertEquals("abc", ((UMPassword) act.getControl("pwd")).getText().toString());
		assertEquals("10.0", ((UMNumberEdit) act.getControl("qty")).getProperty("max"));
		assertEquals("2024-05-06", ((UMDateEdit) act.getControl("day")).getProperty("value"));
		assertEquals("08:30", ((UMTimeEdit) act.getControl("at")).getProperty("value"));
		assertEquals("datetime", ((UMDateTimeEdit) act.getControl("when")).getProperty("type"));
		assertEquals("2023-02-01", ((UMDatePicker) act.getControl("dp")).getProperty("value"));
		assertTrue(act.getControl("tp") instanceof UMTimePicker);
		assertEquals(20, ((UMSeekBar) act.getControl("vol")).getProgress());
		assertEquals("4", ((UMProgressBar) act.getControl("pb")).getProperty("progress"));
		assertEquals("a.mp3", ((XAudio) act.getControl("au")).getProperty("src"));
		assertEquals("b.mp4", ((UMVideoView) act.getControl("vv")).getProperty("src"));
		assertTrue(act.getControl("cam") instanceof UMCamera1);
		assertEquals(false, ((UMWebView) act.getControl("web")).getSettings().supportZoom());
		assertTrue(act.getControl("imgs") instanceof ImageSelector);
		assertTrue(act.getControl("avatar") instanceof CircleImageView);
		assertTrue(act.getControl("sub") instanceof LocalActivity);
	}
}
