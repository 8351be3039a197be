package com.galnovex.uap.im.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.uap.emm.services.HttpHelper;
import com.galnovex.uap.emm.util.EmmUtil;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's IM token provider (UAPHomeApplication registers it). The token comes from the login:
 * UAPLoad keeps the IM token the EMM server gave (UAPHomeConfigure "imtoken") and, before it logs
 * in to the IM, the user of the login under IM_USER_NAME and IM_USER_PASSWORD. Without a kept
 * token, the EMM server (emmhost:emmport, /mobem/org/updateUserInfoMA, data {body: {usercode,
 * userid}}) is asked for that user's: {result: {code: "0"}, data: token} while the user's session
 * lasts.
 */
public class CusTokenProvider implements ITokenProvider {

	public static final String IM_USER_NAME = "IM_USER_NAME";

	public static final String IM_USER_PASSWORD = "IM_USER_PASSWORD";

	private static final String TAG = "CusTokenProvider";

	private static final String IM_TOKEN_URL = "/mobem/org/updateUserInfoMA";

	private SharedPreferences config() {
		return YYIMChat.getInstance().getAppContext().getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
	}

	@Override
	public String getToken() {
		return config().getString("imtoken", "");
	}

	@Override
	public String getExpiration() {
		return config().getString("expiration", "");
	}

	@Override
	public void getToken(YYIMCallBack callBack) {
		SharedPreferences sp = config();
		try {
			JSONObject body = new JSONObject();
			body.put("usercode", YYIMPreferenceConfig.getInstance().getString(IM_USER_NAME, ""));
			body.put("userid", sp.getString("ncuserid", ""));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("data", new JSONObject().put("body", body).toString());
			String result = new HttpHelper().connect(EmmUtil.getEmmHost(YYIMChat.getInstance().getAppContext()) + IM_TOKEN_URL,
					params, HttpHelper.HttpMethod.POST, 60000, null);
			if (TextUtils.isEmpty(result) || result.startsWith("error")) {
				callBack.onError(4003, result);
				return;
			}
			JSONObject reply = new JSONObject(URLDecoder.decode(result, "UTF-8"));
			JSONObject info = reply.getJSONObject("result");
			if (!"0".equals(info.optString("code"))) {
				callBack.onError(4003, info.optString("msg"));
				return;
			}
			String token = reply.optString("data");
			sp.edit().putString("imtoken", token).commit();
			callBack.onSuccess(token);
		} catch (Exception e) {
			YYIMLogger.e(TAG, "imtoken获取失败", e);
			callBack.onError(4003, e.getMessage());
		}
	}
}
