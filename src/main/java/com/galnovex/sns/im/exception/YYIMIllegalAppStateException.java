package com.galnovex.sns.im.exception;

/**
 * The IM SDK is used in a state it does not allow (no context, a second account while one is
 * working).
 */
public class YYIMIllegalAppStateException extends RuntimeException {

	/**
	 * Unchecked, unlike YYIMException, so callers need not declare or catch it.
	 */
	private static final long serialVersionUID = 1L;

	public YYIMIllegalAppStateException(String message) {
		super(message);
	}
}
