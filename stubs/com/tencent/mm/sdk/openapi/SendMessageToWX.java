package com.tencent.mm.sdk.openapi;

/**
 * Replacement for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves under
 * this package: the request that shares a message to a chat (session) or to the moments (timeline).
 */
public class SendMessageToWX {
	/** the scenes of Req.scene */
	public static final int WXSceneSession = 0;
	public static final int WXSceneTimeline = 1;

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;
	}
}
