/*
 * Round-trips message content through the JSON a YYMessage stores. parseContent writes each
 * content, and the result is set as the message text together with the content's type.
 * getChatContent then reads it back, so the type decides which fields are parsed: the same
 * "content" key is read as a list for one type and as a single object for another. The test also
 * lists contents that check refuses with ERRNO_INVALID_CONTENT before any message is built, and
 * two that it accepts.
 */
package com.galnovex.sns.im.entity;

import static org.junit.Assert.*;

import com.galnovex.sns.im.exception.YYIMMessageException;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content JSON a message carries, as it is sent, stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class YYMessageContentTest {

	/**
	 * Mirrors storing and reloading a message. The type is set before the text because
	 * getChatContent parses the text according to the type.
	 */
	private static YYMessageContent stored(YYMessageContent content) {
		YYMessage message = new YYMessage();
		message.setType(content.getType());
		message.setMessage(YYMessageContent.parseContent(content));
		return message.getChatContent();
	}

	@Test
	public void eachKindOfContentComesBackFromItsJson() throws Exception {
		YYMessageContent text = new YYMessageContent("hello", 2);
		text.setAtUser(Arrays.asList("bob", "carol"));
		text.setExtend("{\"chat\":1}");
		text.setDateline(1234L);
		YYMessageContent readText = stored(text);
		assertEquals("hello", readText.getMessage());
		assertEquals(Arrays.asList("bob", "carol"), readText.getAtUser());
		assertEquals(1234L, readText.getDateline());

		YYMessageContent file = new YYMessageContent(4);
		file.setAttachId("a1");
		file.setFileName("report.pdf");
		file.setFileSize(2048L);
		file.setFileExtension("pdf");
		file.setLocalFilePath("/sdcard/report.pdf");
		YYMessageContent readFile = stored(file);
		assertEquals("a1", readFile.getAttachId());
		assertEquals("report.pdf", readFile.getFileName());
		assertEquals(2048L, readFile.getFileSize());
		assertNull("the local path stays on the device", readFile.getLocalFilePath());

		YYMessageContent audio = new YYMessageContent(64);
		audio.setDuration(7);
		assertEquals(7, stored(audio).getDuration());

		// the app's notification listener reads a share's fields under "content"
		YYMessageContent share = new YYMessageContent(256);
		share.setShareTitle("Title");
		share.setShareDesc("Desc");
		share.setShareUrl("http://x");
		// The share fields sit in a nested "content" object, not at the top level of the JSON.
		JSONObject json = new JSONObject(YYMessageContent.parseContent(share)).getJSONObject("content");
		assertEquals("Title", json.getString("shareTitle"));
		assertEquals("Desc", json.getString("shareDesc"));
		assertEquals("http://x", json.getString("shareUrl"));

		YYMessage pub = new YYMessage();
		pub.setType(32);
		// Type 32 carries an array under "content", read into a list by position, so index 1 is
		// the second cover. Type 16 below carries a single object.
		pub.setMessage("{\"content\":[{\"coverThumbId\":\"c1\"},{\"coverThumbId\":\"c2\"}]}");
		assertEquals("c2", pub.getChatContent().getPubContentMap().get(1).getCoverThumbId());
		pub.setType(16);
		pub.setMessage("{\"content\":{\"coverThumbId\":\"c3\"}}");
		assertEquals("c3", pub.getChatContent().getMessagePubContent().getCoverThumbId());

		pub.setType(2);
		// Text that is not JSON is still read back, as the message string itself.
		pub.setMessage("plain words");
		assertEquals("plain words", pub.getChatContent().getMessage());
	}

	/**
	 * Passes only if check throws YYIMMessageException with the invalid-content errno. Returning
	 * normally fails the test.
	 */
	private static void assertRefused(YYMessageContent content) {
		try {
			YYMessageContent.check(content);
			fail("accepted");
		} catch (YYIMMessageException e) {
			assertEquals(YYMessageContent.ERRNO_INVALID_CONTENT, e.getErrno());
		}
	}

	@Test
	public void checkRefusesContentThatCannotMakeItsMessage() throws Exception {
		// An empty text is refused, as is an image whose local file does not exist.
		assertRefused(new YYMessageContent("", 2));
		YYMessageContent image = new YYMessageContent(8);
		image.setLocalFilePath("/no/such/file.jpg");
		assertRefused(image);
		// A real temp file is used so the location is refused only for its missing longitude. Once
		// the longitude is set below, the same content passes.
		File picture = File.createTempFile("map", ".png");
		YYMessageContent location = new YYMessageContent(128);
		location.setLocalFilePath(picture.getPath());
		location.setLatitude(31.2);
		assertRefused(location);
		// A share with none of its fields set is refused.
		assertRefused(new YYMessageContent(256));

		location.setLongitude(121.5);
		YYMessageContent.check(location);
		YYMessageContent.check(new YYMessageContent("hi", 2));
	}
}
