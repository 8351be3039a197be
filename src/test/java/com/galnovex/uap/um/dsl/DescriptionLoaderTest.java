/*
 * Drives TemplateLoader, which parses a UI description from a stream into a tree of UNode objects
 * and, when given a map, replaces @{name} placeholders with its values. The checks cover how ids
 * are normalised and generated, attribute and content values, lookups by tag or attribute,
 * serialisation back to text, and the exception raised for malformed input.
 */
package com.galnovex.uap.um.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;
import com.galnovex.uap.um.dsl.loader.TemplateLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** A UI description loads into the node tree. */
public class DescriptionLoaderTest {
	/**
	 * The window has two direct children, an input and a div. The id "main.page" contains a dot.
	 * The input with type="number" has no id. The title holds two placeholders, and neither has a
	 * value in any map used here.
	 */
	private static final String XML = "<window id=\"main.page\" controller=\"@{ctrl}\" title=\"@{who} @{none}\">"
			+ "<input id=\"txt\" bindfield=\"user.name\"/>"
			+ "<div><label value=\"Hi\">text</label><input type=\"number\"/></div>"
			+ "</window>";

	/**
	 * Encodes the text as UTF-8 so the loader reads it from a byte stream.
	 */
	private static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void descriptionLoadsIntoNodeTree() throws Exception {
		UNode root = TemplateLoader.getLoader(Collections.singletonMap("ctrl", "Main")).load(in(XML));

		assertEquals("window", root.getName());
		// The dot in "main.page" is turned into an underscore.
		assertEquals("main_page", root.getId());
		assertEquals("Main", root.getAttributeValue("controller", null));
		// an unknown placeholder becomes empty
		assertEquals(" ", root.getAttributeValue("title", null));
		// Only direct children are counted: the input and the div, not the label and input nested
		// inside the div.
		assertEquals(2, root.getChilds().length());
		assertEquals("user.name", root.getNodeByAttributeValue("id", "txt").getBindField());
		UNode label = root.getNodeByTagName("label").get(0);
		assertEquals("text", label.getContent());
		assertEquals("div", label.getParent().getName());

		// a node without an id gets a generated one, kept on later calls
		UNode number = root.getNodeByAttributeValue("type", "number");
		String id = number.getId();
		// A generated id is "mSYS" followed by at least three digits. Calling getId again returns
		// the same id rather than a new one.
		assertTrue(id, id.matches("mSYS\\d{3,}"));
		assertEquals(id, number.getId());
		assertTrue(number.isSysId());

		// Tag lookup searches the whole tree, so it also finds the input nested in the div.
		List<UNode> inputs = root.getNodeByTagName("input");
		assertEquals(2, inputs.size());
		assertNull(root.getNodeByAttributeValue("id", "nothing"));
		assertTrue(root.toDSLString().contains("bindfield=\"user.name\""));
	}

	@Test
	public void withoutParametersPlaceholdersStay() throws Exception {
		UNode root = TemplateLoader.getLoader().load(in(XML));
		// With no map, placeholders are kept as literal text.
		assertEquals("@{ctrl}", root.getAttributeValue("controller", null));
	}

	@Test
	public void brokenDescriptionIsReported() {
		try {
			// The input is never closed, so the loader must throw TemplateLoaderException.
			TemplateLoader.getLoader().load(in("<window><input></window>"));
			fail("a broken description must be reported");
		} catch (TemplateLoaderException expected) {
		}
	}
}
