/*
 * Checked base of the IM exceptions, made from a message or around a cause.
 */
package com.galnovex.sns.im.exception;

/**
 * IM异常基类
 */
public class YYIMException extends Exception {

	private static final long serialVersionUID = 1L;

	public YYIMException(String message) {
		super(message);
	}

	public YYIMException(Throwable cause) {
		super(cause);
	}
}
