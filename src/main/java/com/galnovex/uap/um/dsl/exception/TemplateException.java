package com.galnovex.uap.um.dsl.exception;

/**
 * Error raised while reading or transforming a UI description.
 */
public class TemplateException extends Exception {
	private static final long serialVersionUID = 2207166011355384925L;

	public TemplateException(String message) {
		super(message);
	}

	public TemplateException(String message, Throwable cause) {
		super(message, cause);
	}
}
