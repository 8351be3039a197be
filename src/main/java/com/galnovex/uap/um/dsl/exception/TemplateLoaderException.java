package com.galnovex.uap.um.dsl.exception;

/**
 * Error raised by a loader when a description cannot be parsed into a node tree.
 */
public class TemplateLoaderException extends TemplateException {
	private static final long serialVersionUID = -3071504388830497416L;

	public TemplateLoaderException(String message) {
		super(message);
	}

	public TemplateLoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
