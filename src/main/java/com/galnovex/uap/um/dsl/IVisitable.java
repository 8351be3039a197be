package com.galnovex.uap.um.dsl;

import com.galnovex.uap.um.dsl.exception.TemplateException;

/**
 * An element of a description tree that lets a visitor walk it and returns the (possibly
 * replaced) result.
 */
public interface IVisitable<T> {
	T accept(IVisitor visitor) throws TemplateException;
}
