package com.tencent.mm.sdk.openapi;

/**
 * Replacement for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves under
 * this package: a request to WeChat; transaction tells requests apart.
 */
public abstract class BaseReq {
	public String transaction;
}
