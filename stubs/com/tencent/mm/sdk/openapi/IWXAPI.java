package com.tencent.mm.sdk.openapi;

/**
 * Replacement for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves under
 * this package: the app's handle on WeChat.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
