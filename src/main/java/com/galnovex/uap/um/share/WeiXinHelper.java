/*
 * Each public method builds a WXMediaMessage for one kind of content and passes it to send. send
 * picks the scene and calls sendReq. Image messages also carry a thumbnail made by thumb.
 */
package com.galnovex.uap.um.share;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.BitmapUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享：把文字、图片或网页组成消息交给微信。type 为 "timeline"（或 "1"）时分享到朋友圈，否则发给好友。
 * 图片可以是 BitmapUtil.getBitmap 认得的任何来源；缩略图不超过 150 像素见方。
 */
public class WeiXinHelper {
	private static final String TAG = "WeiXinHelper";
	private static final int THUMB_SIZE = 150;

	private final String appId;

	public WeiXinHelper(UMActivity activity, String appId) {
		this.appId = appId;
	}

	public boolean text(IWXAPI api, String text, String type) {
		WXTextObject obj = new WXTextObject();
		obj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = obj;
		msg.description = text;
		return send(api, "text", msg, type);
	}

	public boolean image(UMActivity act, IWXAPI api, String image, String type) {
		Bitmap bmp = BitmapUtil.getBitmap(image, act);
		// A missing image stops the share: a message is shown and false is returned without
		// calling WeChat.
		if (bmp == null) {
			act.showMessage("没有找到图片 - " + image);
			return false;
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = new WXImageObject(bmp);
		msg.setThumbImage(thumb(bmp));
		return send(api, "img", msg, type);
	}

	public boolean webpage(UMActivity act, IWXAPI api, String url, String title, String des, String image,
			String type) {
		WXWebpageObject obj = new WXWebpageObject();
		obj.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = obj;
		msg.title = title;
		msg.description = des;
		// For a web page the picture is optional; when it is absent or cannot be read, the page is
		// shared without a thumbnail.
		Bitmap bmp = TextUtils.isEmpty(image) ? null : BitmapUtil.getBitmap(image, act);
		if (bmp != null)
			msg.setThumbImage(thumb(bmp));
		return send(api, "webpage", msg, type);
	}

	private static Bitmap thumb(Bitmap bmp) {
		// The longer side is scaled to at most 150 and never enlarged: 600x300 becomes 150x75,
		// 100x80 stays as it is, and 3000x4 becomes 150x1, because Math.max keeps each side at
		// least 1.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight()));
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
	}

	private boolean send(IWXAPI api, String kind, WXMediaMessage msg, String type) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The kind plus the current time names the request, for example img followed by the
		// milliseconds.
		req.transaction = kind + System.currentTimeMillis();
		req.message = msg;
		// Only "timeline" in any case, or exactly "1", selects the timeline; anything else, null
		// included, sends to a chat.
		req.scene = "timeline".equalsIgnoreCase(type) || "1".equals(type) ? SendMessageToWX.WXSceneTimeline
				: SendMessageToWX.WXSceneSession;
		boolean sent = api.sendReq(req);
		if (!sent)
			Log.w(TAG, "WeChat refused the " + kind + " share of app " + appId);
		return sent;
	}
}
