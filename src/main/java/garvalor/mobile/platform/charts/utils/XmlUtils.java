package garvalor.mobile.platform.charts.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/** DOM helpers for reading chart styles from XML. */
public class XmlUtils {
	/** The first direct child element with the given tag name, or null. */
	public static Element firstElementWithName(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(((Element) n).getTagName()))
				return (Element) n;
		}
		return null;
	}

	/** The trimmed text of the named child element, or null when there is none. */
	public static String readElementString(Element parent, String name) {
		Element e = firstElementWithName(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	/**
	 * A colour from the named child: its text or its "value" attribute, as #RRGGBB or #AARRGGBB.
	 * Null when the element is missing or the text is not such a colour.
	 */
	public static DrawColor readColor(Element parent, String name) {
		Element e = firstElementWithName(parent, name);
		if (e == null)
			return null;
		String s = e.getTextContent().trim();
		if (s.length() == 0)
			s = e.getAttribute("value").trim();
		if (!s.startsWith("#") || (s.length() != 7 && s.length() != 9))
			return null;
		try {
			long v = Long.parseLong(s.substring(1), 16);
			if (s.length() == 7)
				v |= 0xFF000000L;
			return new DrawColor((int) v);
		} catch (NumberFormatException ex) {
			return null;
		}
	}
}
