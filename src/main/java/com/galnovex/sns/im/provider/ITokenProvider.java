package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.core.YYIMCallBack;

/**
 * Where the IM token of the user who logs in comes from. The app registers its own
 * (YYIMProviderHandler.registerTokenProvider); there is no default one.
 */
public interface ITokenProvider {

	/** The token, got on the calling thread (never the main one); null or empty when there is none. */
	String getToken();

	/** When the token last given expires, as the token server tells; may be empty. */
	String getExpiration();

	/** The token through the call-back: onSuccess(token), or onError(code, message). */
	void getToken(YYIMCallBack callBack);
}
