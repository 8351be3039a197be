package com.galnovex.uap.um.dsl;

import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateException;

/**
 * Visits one node of a description tree. It returns the node to keep, a replacement, a
 * UNode.COLLECTION_NODE whose children are spliced in its place, or null to drop the node.
 */
public interface IVisitor {
	UNode visit(UNode node) throws TemplateException;
}
