package com.galnovex.uap.um.dsl.core;

/**
 * One name="value" attribute of a description node.
 */
public class UAttribute implements INameable {
	private String name;
	private String value;

	public UAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return this.value;
	}

	public String toString() {
		return this.name + "=\"" + (this.value == null ? "" : this.value) + "\"";
	}

	/**
	 * Like toString, with the value escaped for the description's XML.
	 */
	public String toDSLString() {
		return this.name + "=\"" + CoreBase.dslEncoding(this.value) + "\"";
	}
}
