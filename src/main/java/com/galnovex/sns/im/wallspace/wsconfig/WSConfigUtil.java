package com.galnovex.sns.im.wallspace.wsconfig;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMConfigConstants;

/**
 * Addresses of the wall space's servers.
 */
public class WSConfigUtil {

	/** The setting FILE_UPLOAD_SERVLET, else the IM's file server. */
	public static String getFileUploadServer() {
		return YYIMPreferenceConfig.getInstance().getString(YYIMConfigConstants.FILE_UPLOAD_SERVLET,
				YYIMChatManager.getInstance().getYmSettings().getFileServer());
	}
}
