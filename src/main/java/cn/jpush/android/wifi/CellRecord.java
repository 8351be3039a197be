/*
 * Holds one CDMA cell reading and renders it as text through a single format string, or as a
 * one-element JSON array by parsing that text.
 */
package cn.jpush.android.wifi;

import cn.jpush.android.util.Log2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellRecord {
	private static final String format = decode("");
	private int baseStationId;
	/**
	 * latitude and longitude have no setter in this class, so they format as their default 0.0.
	 */
	private double latitude;
	private double longitude;
	/** 移动国家码 */
    private int mcc;
    /** 网络识别码 */
    private int networkId;
    private int systemId;
    private String type;

	// Decodes an obfuscated string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
    
	public final int getBaseStationId() {
		return baseStationId;
	}
	public final void setBaseStationId(int baseStationId) {
		this.baseStationId = baseStationId;
	}
	public final void setType(String type) {
		this.type = type;
	}
	
	/**
	 * When the text is not valid JSON, including the empty string toString returns on failure,
	 * this logs and returns null.
	 */
	public final JSONArray toJsonArray() {
		try {
			return new JSONArray().put(new JSONObject(this.toString()));
		} catch(JSONException e) {
			CellRecord.class.getSimpleName();
			e.getMessage();
			Log2.e();
			return null;
		}
	}
	public final void setMcc(int mcc) {
		this.mcc = mcc;
	}
	public final void setSystemId(int systemId) {
		this.systemId = systemId;
	}
	public final void setNetworkId(int networkId) {
		this.networkId = networkId;
	}
	
	@Override
	public String toString() {
		try {
			// The seven values fill the format in this order, and any formatting failure yields an
			// empty string instead of an exception.
			return String.format(format, baseStationId, mcc, networkId, systemId, type, latitude, longitude);
		} catch(Exception e) {
			return "";
		}
	}
}
