/*
 * Builds buttons, labels and horizontal and vertical layouts from markup through the DynamicWindow
 * rule and checks the attributes they carry: orientation, gravity, size, padding, text, colour and
 * background. It also checks that label and button text bound with #{...} follows each new
 * context, that a pressed button swaps to its pressed colours and back, and that clicks reach the
 * control's action only while it is enabled, as recorded by DynamicWindow.senders().
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galnovex.uap.um.core.nativeweb.DynamicWindow.senders;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.galnovex.uap.um.util.XDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buttons, labels and layouts as windows build them. */
@RunWith(RobolectricTestRunner.class)
public class ButtonLabelLayoutTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void describedButtonsLabelsAndLayoutsShowAndClickRunsTheAction() throws Exception {
		// A plain div is expected to become a vertical layout and layout="hbox" a horizontal one.
		NWWindowActivity act = window.show("<div id=\"col\"><div id=\"bar\" layout=\"hbox\" width=\"fill\" height=\"60dp\" padding=\"5dp\" align=\"center\">"
				+ "<button id=\"go\" value=\"Go\" background-image=\"logo.png\" onclick=\"javascript:hit()\"/>"
				+ "<label id=\"hello\" color=\"#FF0000\">Hello</label></div></div>");

		XHorizontalLayout bar = (XHorizontalLayout) act.getControl("bar");
		assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());
		// The gravity is masked with CENTER since the stored value may carry other bits.
		assertEquals(Gravity.CENTER, bar.getGravity() & Gravity.CENTER);
		// 60dp comes out as 60 pixels, so sizes here assume a screen density of 1.
		assertEquals(60, bar.getLayoutParams().height);
		assertEquals(5, bar.getPaddingLeft());
		assertEquals(LinearLayout.VERTICAL, ((XVerticalLayout) act.getControl("col")).getOrientation());

		UMLabel hello = (UMLabel) act.getControl("hello");
		assertEquals("Hello", hello.getText().toString());
		assertEquals(Color.RED, hello.getCurrentTextColor());

		UMButton go = (UMButton) act.getControl("go");
		assertEquals("Go", go.getText().toString());
		// the project's image named by background-image (its resource logo.png) is the background
		assertTrue(go.getBackground() instanceof XDrawable);
		go.performClick();
		// The click is expected to run the onclick action, which records the clicked control's id
		// in senders().
		assertEquals("[go]", senders().toString());
	}

	@Test
	public void labelAndButtonTextFollowTheirBoundValue() throws Exception {
		// The label's value mixes literal text with a #{...} expression, while the button's value
		// is an expression alone.
		NWWindowActivity nw = window.show("<label id=\"who\" value=\"Customer: #{customer.name}\"/><button id=\"go\" value=\"#{customer.next}\"/>");
		nw.setUMContext("{\"customer\":{\"name\":\"Ann\",\"next\":\"Call\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		UMLabel who = (UMLabel) nw.getControl("who");
		assertEquals("Customer: Ann", who.getText().toString());
		assertEquals("Call", ((UMButton) nw.getControl("go")).getText().toString());

		// the text follows a later context
		nw.setUMContext("{\"customer\":{\"name\":\"Bo\"}}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Customer: Bo", who.getText().toString());
	}

	@Test
	public void buttonPressedLookDisabledStateAndContentText() throws Exception {
		NWWindowActivity act = window.show("<button id=\"b\" content=\"Send\" background=\"#0000FF\" pressed-color=\"#00FF00\""
				+ " color=\"#000000\" font-pressed-color=\"#FFFFFF\" onclick=\"javascript:hit()\"/>");
		UMButton b = (UMButton) act.getControl("b");
		// The content attribute becomes the button's value property.
		assertEquals("Send", b.getProperty("value"));

		// pressed: the pressed colours; released: the normal ones again
		b.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
		// While pressed, the background is a plain colour drawable in the pressed colour and the
		// text takes font-pressed-color.
		assertEquals(Color.GREEN, ((ColorDrawable) b.getBackground()).getColor());
		assertEquals(Color.WHITE, b.getCurrentTextColor());
		b.onTouchEvent(touch(MotionEvent.ACTION_UP));
		Drawable normal = b.getBackground();
		// After release the background, whatever its drawable type, is no longer the pressed
		// green, and the text colour is back to black.
		assertFalse(normal instanceof ColorDrawable && ((ColorDrawable) normal).getColor() == Color.GREEN);
		assertEquals(Color.BLACK, b.getCurrentTextColor());

		// disabled: a tap reaches no action; enabled again it does
		b.setProperty("disabled", "true");
		assertFalse(b.isEnabled());
		tap(b);
		assertTrue(senders().isEmpty());
		// Re-enabled, one tap records exactly one sender.
		b.setUMButtonEnable(true);
		assertTrue(b.isEnabled());
		tap(b);
		assertEquals(1, senders().size());
	}

	private static void tap(UMButton b) {
		b.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
		b.onTouchEvent(touch(MotionEvent.ACTION_UP));
		// The main looper is run after the tap because the action is only checked once queued work
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent touch(int action) {
		long t = SystemClock.uptimeMillis();
		// The same uptime is used as both down time and event time, so down and up look like one
		// instant.
		return MotionEvent.obtain(t, t, action, 1, 1, 0);
	}
}
