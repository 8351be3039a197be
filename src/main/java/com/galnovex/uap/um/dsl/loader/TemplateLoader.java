package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.core.TemplateNode;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Base of the description loaders: parses XML with dom4j and leaves the conversion of the
 * document into nodes to the subclass.
 */
public abstract class TemplateLoader implements ILoader {

	/**
	 * The XML loader without parameters: @{var} placeholders stay as written.
	 */
	public static ILoader getLoader() {
		return new XMLLoader();
	}

	/**
	 * The XML loader that replaces @{key} in attribute values from params (unknown keys give "").
	 */
	public static ILoader getLoader(Map<String, String> params) {
		return new XMLLoader(params);
	}

	/**
	 * External DTDs and entities are never fetched: they resolve to empty text.
	 */
	public UNode load(InputStream is) throws TemplateLoaderException {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc;
		try {
			doc = reader.read(is);
		} catch (DocumentException e) {
			throw new TemplateLoaderException("描述文件解析失败 - " + e.getMessage(), e);
		}
		return load(doc);
	}

	public abstract UNode load(Document doc) throws TemplateLoaderException;

	/**
	 * Creates the node for one element of the description.
	 */
	protected UNode getNewNode(String name) {
		return new TemplateNode(name);
	}
}
