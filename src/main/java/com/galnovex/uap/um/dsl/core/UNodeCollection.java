package com.galnovex.uap.um.dsl.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered children of a node.
 */
public class UNodeCollection extends StdList<UNode> {
	private static final long serialVersionUID = -1529447312937264760L;

	/**
	 * The first node of this list (not of deeper levels) whose id attribute is nodeId, or null.
	 */
	public UNode find(String nodeId) {
		if (nodeId == null)
			return null;
		for (UNode node : this) {
			if (node != null && nodeId.equals(node.getAttributeValue("id", null)))
				return node;
		}
		return null;
	}

	/**
	 * The nodes of this list with the given tag name, in order.
	 */
	public List<UNode> findByName(String name) {
		List<UNode> result = new ArrayList<UNode>();
		for (UNode node : this) {
			if (node != null && node.getName().equals(name))
				result.add(node);
		}
		return result;
	}

	/**
	 * A deep copy: every node is cloned with its children.
	 */
	public UNodeCollection clone() {
		UNodeCollection result = new UNodeCollection();
		for (UNode node : this) {
			result.add(node.clone(true));
		}
		return result;
	}

	/**
	 * The nodes' toString() one after the other, with no separator.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (UNode node : this) {
			sb.append(node.toString());
		}
		return sb.toString();
	}

	public String toDSLString() {
		StringBuffer sb = new StringBuffer();
		for (UNode node : this) {
			sb.append(node.toDSLString());
		}
		return sb.toString();
	}
}
