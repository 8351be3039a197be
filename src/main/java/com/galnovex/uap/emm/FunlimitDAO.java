/*
 * Holds five permission flags as raw strings read from a JSON object, plus a toString for logging.
 * An absent key leaves its field null, and an exception stops reading at that key while earlier
 * fields stay set. IUAPEMMService treats only the exact string "0" as a denial.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import org.json.JSONObject;

public class FunlimitDAO {
	public String allowUserGmail;
	public String allowGoogleMapAndNavigation;
	public String allowUseNetworkData;
	public String allowUserCamera;
	public String allowUserGallery;

	public void fromJson(JSONObject obj) {
		try {
			if (obj.has("allowUserGmail")) {
				allowUserGmail = obj.getString("allowUserGmail");
			}
			if (obj.has("allowGoogleMapAndNavigation")) {
				allowGoogleMapAndNavigation = obj
						.getString("allowGoogleMapAndNavigation");
			}
			if (obj.has("allowUseNetworkData")) {
				allowUseNetworkData = obj.getString("allowUseNetworkData");
			}
			if (obj.has("allowUserCamera")) {
				allowUserCamera = obj.getString("allowUserCamera");
			}
			if (obj.has("allowUserGallery")) {
				allowUserGallery = obj.getString("allowUserGallery");
			}
		} catch (Exception e) {
			Log.e("yyy", "FunlimitDAO 49 e :" + e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "FunlimitDAO [allowUserGmail=" + allowUserGmail
				+ ", allowGoogleMapAndNavigation="
				+ allowGoogleMapAndNavigation + ", allowUseNetworkData="
				+ allowUseNetworkData + ", allowUserCamera=" + allowUserCamera
				+ ", allowUserGallery=" + allowUserGallery + "]";
	}

}
