/*
 * Builds one window whose div holds sixteen control tags and checks that each tag yields its own
 * control class with its attributes applied. DynamicWindow.show parses the markup into an
 * NWWindowActivity, and getControl finds each control by the id given in the markup, so every id
 * in the string must match one used in the assertions.
 */
package com.galnovex.uap.um.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galnovex.uap.um.control.circle.CircleImageView;
import com.galnovex.uap.um.core.nativeweb.DynamicWindow;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A dynamic window builds the input, picker, bar and media controls from their tags. */
@RunWith(RobolectricTestRunner.class)
public class ControlTagsTest {

	@Rule
	public DynamicWindow window = new DynamicWindow();

	@Test
	public void tagsCreateTheirControlsWithTheirAttributes() throws Exception {
		NWWindowActivity act = window.show("<div id=\"panel\" width=\"fill\"><password id=\"pwd\" value=\"abc\"/>"
				+ "<number id=\"qty\" max=\"10\" value=\"25\"/><date id=\"day\" format=\"yyyy-MM-dd\" value=\"2024-05-06\"/>"
				+ "<time id=\"at\" value=\"08:30\"/><datetime id=\"when\" value=\"2024-05-06 08:30:00\"/>"
				+ "<datepicker id=\"dp\" year=\"2023\" month=\"2\" day=\"1\"/><timepicker id=\"tp\"/>"
				+ "<seekbar id=\"vol\" max=\"50\" value=\"20\"/><progressbar id=\"pb\" max=\"10\" progress=\"4\"/>"
				+ "<audio id=\"au\" src=\"a.mp3\"/><video id=\"vv\" src=\"b.mp4\"/><camera id=\"cam\"/>"
				+ "<webview id=\"web\" supportzoom=\"false\"/><imageselector id=\"imgs\" columns=\"2\"/>"
				+ "<circleimage id=\"avatar\"/><localactivity id=\"sub\"/></div>");
		ViewGroup panel = (ViewGroup) act.getControl("panel");

		// Sixteen because each tag in the div, from password to localactivity, becomes exactly one
		// direct child of the panel.
		assertEquals(16, panel.getChildCount());
		assertEquals("abc", ((UMPassword) act.getControl("pwd")).getText().toString());
		// The max attribute is given as 10 but comes back as the text of a double, 10.0.
		assertEquals("10.0", ((UMNumberEdit) act.getControl("qty")).getProperty("max"));
		assertEquals("2024-05-06", ((UMDateEdit) act.getControl("day")).getProperty("value"));
		assertEquals("08:30", ((UMTimeEdit) act.getControl("at")).getProperty("value"));
		assertEquals("datetime", ((UMDateTimeEdit) act.getControl("when")).getProperty("type"));
		// The picker joins its year, month and day attributes with two-digit month and day, so
		// month 2 comes back as 02, not read as a zero-based Calendar month.
		assertEquals("2023-02-01", ((UMDatePicker) act.getControl("dp")).getProperty("value"));
		assertTrue(act.getControl("tp") instanceof UMTimePicker);
		assertEquals(20, ((UMSeekBar) act.getControl("vol")).getProgress());
		assertEquals("4", ((UMProgressBar) act.getControl("pb")).getProperty("progress"));
		assertEquals("a.mp3", ((XAudio) act.getControl("au")).getProperty("src"));
		assertEquals("b.mp4", ((UMVideoView) act.getControl("vv")).getProperty("src"));
		assertTrue(act.getControl("cam") instanceof UMCamera1);
		// supportzoom="false" reaches the WebView's own settings, not only a stored property.
		assertEquals(false, ((UMWebView) act.getControl("web")).getSettings().supportZoom());
		assertTrue(act.getControl("imgs") instanceof ImageSelector);
		assertTrue(act.getControl("avatar") instanceof CircleImageView);
		assertTrue(act.getControl("sub") instanceof LocalActivity);
	}
}
