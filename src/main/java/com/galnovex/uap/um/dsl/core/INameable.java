package com.galnovex.uap.um.dsl.core;

/**
 * Something in a description tree that carries a name (a node's tag, an attribute's name).
 */
public interface INameable {
	String getName();

	void setName(String name);
}
