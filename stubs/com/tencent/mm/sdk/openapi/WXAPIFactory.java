package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves under
 * this package: makes the handle. There is no WeChat app here: the handle is a share stand-in that
 * records the app id it was registered with and each request it is handed (SENT); a request sent
 * before registerApp is refused, as WeChat refuses it.
 */
public class WXAPIFactory {
	/** every request handed to a registered handle, oldest first */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context ctx, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				if (id == null || id.length() == 0 || !id.equals(appId))
					return false;
				registered = id;
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (registered == null || req == null)
					return false;
				SENT.add(req);
				return true;
			}
		};
	}
}
