package com.galnovex.uap.um.royalblue.exception;

/**
 * Error while building views from orders: an unknown control tag, a control that cannot be
 * created, a missing function or a broken parent link.
 */
public class RoyalBlueException extends Exception {
	private static final long serialVersionUID = 6474913164522946218L;

	public RoyalBlueException(String message) {
		super(message);
	}

	public RoyalBlueException(String message, Throwable cause) {
		super(message, cause);
	}
}
