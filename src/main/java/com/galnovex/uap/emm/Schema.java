/*
 * Holds a policy schema parsed from JSON. fromJson copies the code, type and privacy strings and
 * builds a nested SchemaParam from the "param" object, which reads the ssid, longitude, latitude,
 * radius and time strings in the same way. An absent key leaves its field as it was, which is null
 * on a fresh object. An exception is logged and stops reading, so fields read before it keep their
 * values.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import org.json.JSONObject;

public class Schema {
	public String code;//策略code
	public String type;//策略类型
	public SchemaParam param;//策略参数
	public String privacy;
	

	/**
	 * Inner, non-static class, so it needs an enclosing Schema; fromJson below creates one inside
	 * the current instance.
	 */
	public class SchemaParam {
		public String ssid;// 存储wifi的ssid
		public String longitude;
		public String latitude;
		public String radius;
		public String time;
		
		public void fromJson(JSONObject obj) {
			 try {
					if (obj.has("ssid")) {
						ssid = obj.getString("ssid");
					}
					if (obj.has("longitude")) {
						longitude = obj.getString("longitude");
					}
					if (obj.has("latitude")) {
						latitude = obj.getString("latitude");
					}
					if (obj.has("radius")) {
						radius = obj.getString("radius");
					}
					if (obj.has("time")) {
						time = obj.getString("time");
					}
					if (obj.has("time")) {
						time = obj.getString("time");
					}
					
				    } catch (Exception e) {
				    	Log.e("yyy","Schema e :"+e.getMessage());
				    }
		}
		
		@Override
		public String toString() {
			return "SchemaParam [ssid=" + ssid + ", longitude=" + longitude
					+ ", latitude=" + latitude + ", radius=" + radius
					+ ", time=" + time + "]";
		}
		
	
	}
	
	
	
	public void fromJson(JSONObject obj) {
		try {
			if (obj.has("code")) {
				code = obj.getString("code");
			}
			if (obj.has("type")) {
				type = obj.getString("type");
			}
			// A present key always replaces param with a new object; if "param" is not an object,
			// getJSONObject throws and privacy is left unread.
			if (obj.has("param")) {
				param = new SchemaParam();
				param.fromJson(obj.getJSONObject("param"));
			}
			if (obj.has("privacy")) {
				privacy = obj.getString("privacy");
			}
			
			
		} catch (Exception e) {
			Log.e("yyy","Schema e :"+e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "Schema [code=" + code + ", type=" + type + ", param=" + param
				+ "]";
	}
	
	
}
