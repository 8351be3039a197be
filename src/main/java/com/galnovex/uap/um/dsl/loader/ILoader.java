package com.galnovex.uap.um.dsl.loader;

import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;

import java.io.InputStream;

/**
 * Reads a description from a stream into a node tree and returns its root.
 */
public interface ILoader {
	UNode load(InputStream is) throws TemplateLoaderException;
}
