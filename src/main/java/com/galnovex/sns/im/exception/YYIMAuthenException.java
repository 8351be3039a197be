package com.galnovex.sns.im.exception;

/**
 * Raised while connecting or logging in; JUMPManager.connectSync reports it with its own error
 * code.
 */
public class YYIMAuthenException extends YYIMException {

	private static final long serialVersionUID = 1L;

	/**
	 * Takes a message only; unlike the base class, it has no constructor for a cause.
	 */
	public YYIMAuthenException(String message) {
		super(message);
	}
}
