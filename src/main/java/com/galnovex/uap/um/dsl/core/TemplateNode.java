package com.galnovex.uap.um.dsl.core;

/**
 * The node type the loaders build: one element of a UI or configuration description.
 */
public class TemplateNode extends UNode {

	public TemplateNode(String nodeName) {
		super(nodeName);
	}

	/**
	 * A detached copy with the same parent link; isCloneChild copies the whole subtree.
	 */
	public UNode clone(boolean isCloneChild) {
		return copyTo(new TemplateNode(getName()), isCloneChild);
	}

	/**
	 * The node written back as description text.
	 */
	public Object getCode() {
		return toDSLString();
	}

	public Object getObject() {
		return this;
	}
}
