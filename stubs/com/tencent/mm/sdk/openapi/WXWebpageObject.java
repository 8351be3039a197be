package com.tencent.mm.sdk.openapi;

/**
 * Replacement for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves under
 * this package: a shared web page.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
