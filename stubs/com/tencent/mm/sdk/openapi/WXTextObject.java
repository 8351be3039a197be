package com.tencent.mm.sdk.openapi;

/**
 * Replacement for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves under
 * this package: shared text.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
