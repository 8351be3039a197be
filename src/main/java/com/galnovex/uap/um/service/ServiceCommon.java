package com.galnovex.uap.um.service;

/**
 * Small helpers of the service layer.
 */
public class ServiceCommon {

	/** true for null, "" or whitespace only */
	public static boolean isEmpty(String s) {
		// trim drops every char up to U+0020, so control characters also count as blank.
		return s == null || s.trim().length() == 0;
	}
}
