/*
 * Builds a UNode tree from a dom4j document by converting each element recursively, with its
 * attributes, text and child elements. Attribute values have @{name} placeholders replaced from
 * the parameter map supplied at construction.
 */
package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * xml加载器
 */
class XMLLoader extends TemplateLoader {

	/**
	 * 解析表达式的正则 变量表达式应该为@{XXXXX}
	 */
	protected static final Pattern pExpr = Pattern
			.compile("\\@{1}\\{{1}[^#{}]+\\}{1}");

	/**
	 * A null map passed to the constructor leaves this empty map, so findVar returns values
	 * unchanged.
	 */
	private Map<String, String> mParams = new HashMap<String, String>();

	public XMLLoader() {
	}

	public XMLLoader(Map<String, String> params) {
		if (params != null)
			mParams = params;
	}

	public UNode load(Document doc) throws TemplateLoaderException {
		// 转换
		return convertTo(doc.getRootElement());
	}

	/**
	 * 将xml树型结构转换成UNode对象
	 * 
	 * @throws TemplateLoaderException
	 */
	@SuppressWarnings("unchecked")
	private UNode convertTo(Element root) throws TemplateLoaderException {
		// Elements keep their qualified name, while attributes below are added under their local
		// name.
		UNode node = getNewNode(root.getQualifiedName());
		Iterator<Attribute> attIter = root.attributeIterator();
		while (attIter.hasNext()) {
			Attribute att = attIter.next();
			String attText = att.getText();
			attText = findVar(attText);
			node.addAttribute(att.getName(), attText);
		}
		// Only leading newlines are stripped from the element's text; other whitespace is kept.
		node.setContent(trim(root.getText()));
		Element e;
		for (Iterator<Element> ie = root.elementIterator(); ie.hasNext();) {
			e = ie.next();
			UNode child = convertTo(e);
			node.addChilds(child);
		}
		return node;
	}

	private String findVar(String value) {
		if (this.mParams == null || this.mParams.size() < 1) {
			return value;
		}
		Matcher m = pExpr.matcher(value);
		// A new matcher is built on the updated value after each replacement. The 100-pass cap
		// ends the loop if a substituted value itself contains another placeholder.
		for (int i = 0; (m.find()) && (i < 100); i++, m = pExpr.matcher(value)) {
			String group = m.group();
			// Drops the "@{" and "}" around the key, so "@{user}" gives "user". An unknown key is
			// replaced by an empty string.
			String key = group.substring(2, group.length() - 1);
			String newValue = "";
			if (this.mParams.containsKey(key)) {
				newValue = (String) this.mParams.get(key);
				newValue = newValue == null ? "" : newValue;
			}
			value = value.replace(group, newValue);
		}
		return value;
	}

	private String trim(String value) {
		// Removes leading newline characters one at a time; a leading space or tab stops the loop.
		while (value.startsWith("\n")) {
			value = value.substring(1);
		}
		return value;
	}

}
