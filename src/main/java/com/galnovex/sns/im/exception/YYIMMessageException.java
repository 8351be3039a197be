package com.galnovex.sns.im.exception;

/**
 * A message that cannot be sent or read; errno is the code handed to the caller's callback.
 */
public class YYIMMessageException extends YYIMException {

	private static final long serialVersionUID = 1L;

	private final int errno;

	/**
	 * With only a message, errno is 0, and callbacks receive that code.
	 */
	public YYIMMessageException(String message) {
		this(0, message);
	}

	public YYIMMessageException(int errno, String message) {
		super(message);
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}
}
