/*
 * Obtained by name; decode reverses encode, and both may throw checked exceptions.
 */
package com.galnovex.uap.um.security;

/**
 * 一种文本加密方式（由UMProtocolManager.getEncryption按名称取得）：encode加密为可存储、
 * 可传输的文本，decode还原。
 */
public interface UMEncrypt {

	String encode(String text) throws Exception;

	String decode(String text) throws Exception;
}
