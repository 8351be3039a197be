package com.galnovex.sns.im.exception;

/**
 * Raised while connecting or logging in; JUMPManager.connectSync reports it with its own error
 * code.
 */
public class YYIMTokenException extends YYIMException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; there is no constructor that wraps a cause.
	 */
	public YYIMTokenException(String message) {
		super(message);
	}
}
