/*
 * Parses a whole policy message. fromJson reads the request type and default flag as strings, then
 * builds a Schema and a StrategyDAO from their nested objects and logs each one. The nested
 * parsers catch their own errors, so a bad field inside schema does not stop strategy. Only an
 * error at this level, such as a non-object "schema", ends parsing and leaves strategy unread.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import org.json.JSONObject;

public class StrategyGroupDAO {


	
	private static final String TAG ="StrategyGroupDAO";
			
	public String req_type;
	public String isdefault;
	public Schema schema;
	public StrategyDAO strategy;

	public void fromJson(JSONObject obj) {
		try {
			if (obj.has("req_type")) {
				req_type = obj.getString("req_type");
			}
			if (obj.has("isdefault")) {
				isdefault = obj.getString("isdefault");
			}
			if (obj.has("schema")) {
				schema = new Schema();
				schema.fromJson(obj.getJSONObject("schema"));
				Log.i(TAG,"schema :"+schema.toString());
			}
			if (obj.has("strategy")) {
				strategy = new StrategyDAO();
				strategy.fromJson(obj.getJSONObject("strategy"));
				Log.i(TAG,"strategy  :"+strategy.toString());
			}
		
			
		} catch (Exception e) {
			Log.e("yyy","StrategyGroup e :"+e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "StrategyGroupDAO [req_type=" + req_type + ", isdefault="
				+ isdefault + ", schema=" + schema + ", strategy=" + strategy
				+ "]";
	}
	
	
	
	
}
