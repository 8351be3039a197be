package com.galnovex.uap.um.service;

/**
 * Checked exception of the service layer, e.g. a missing server address or port.
 */
public class UMServiceException extends Exception {
	/**
	 * Fixed serial version. The class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public UMServiceException(String message) {
		super(message);
	}
}
