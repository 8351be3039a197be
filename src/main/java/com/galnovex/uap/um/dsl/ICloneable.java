package com.galnovex.uap.um.dsl;

/**
 * Copyable element of a description tree; clone(false) copies the element without its children.
 */
public interface ICloneable<T> {
	T clone();

	T clone(boolean isCloneChild);
}
