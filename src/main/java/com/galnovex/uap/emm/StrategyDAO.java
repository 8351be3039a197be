/*
 * Parses the strategy section of a policy group. fromJson builds a UserPWD from "userpassword",
 * keeps the SD-card encryption switch as a string, and fills the install and blacklist collections
 * with package strings from their arrays. Any exception is logged and ends parsing, so keys after
 * the failing one keep their earlier values.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 策略的属性
 * 
 * */

public class StrategyDAO {
	
	public UserPWD userpwd;// 密码属性
	/**
	 * Stays "0" when the JSON has no "sdencrypt" key.
	 */
	public String sdencrypt="0";// sd卡加密开关
	
	public List<String> blacklist;
	public List<String> installapp;
	public List<AppPackage> wrightlist;
	

	public void fromJson(JSONObject obj) {
		try {
			if(obj.has("userpassword")){
				
				userpwd = new UserPWD();
				userpwd.fromJson(obj.getJSONObject("userpassword"));
				Log.i("yyy","userpwd :"+userpwd.toString());
			}


			if(obj.has("sdencrypt")){
				sdencrypt = obj.getString("sdencrypt");
				
			}
			
			// A present key replaces any earlier list with a new one, filled in array index order;
			// an empty array gives an empty list, not null.
			if(obj.has("installapp")){
				installapp = new ArrayList<String>();
				JSONArray arry = obj.getJSONArray("installapp");
				for (int i = 0; i < arry.length(); i++) {
					installapp.add(arry.getString(i));;
				}
			}
			if(obj.has("blacklist")){
				blacklist = new ArrayList<String>();
				JSONArray arry = obj.getJSONArray("blacklist");
				for (int i = 0; i < arry.length(); i++) {
					Log.e("yyy 74","jsonArray   "+arry.getString(i));
					blacklist.add(arry.getString(i));
				}
			}
			
			if(obj.has("wrightlist")){
				
			}
			
		
		} catch (Exception e) {
			Log.e("yyy","Strategy e :"+e.getMessage());
		}
		
	}

	@Override
	public String toString() {
		return "StrategyDAO [userpwd=" + userpwd + ", sdencrypt=" + sdencrypt
				+ ", blacklist=" + blacklist + ", apklist=" + installapp
				+ ", wrightlist=" + wrightlist + "]";
	}

	public class AppPackage {
		String packageName;
		String name;
		
		public void fromJson(JSONObject obj){
			
		}
	}
}
