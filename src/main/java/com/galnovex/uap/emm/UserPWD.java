/*
 * Password policy values parsed from JSON and kept as strings exactly as received;
 * StrategyGroup.pwdDPM converts the numeric ones with Integer.valueOf and applies them. fromJson
 * copies each present key into the matching field. An absent key leaves the field null, which
 * pwdDPM treats as not set. An exception is logged and stops reading, so fields after the failing
 * key stay unset.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import org.json.JSONObject;

public class UserPWD {
	
	private static final String TAG ="UserPWD";
	public String minPassLength;//最小密码长度
	public String historyRecord;//密码历史记录
	/**
	 * Filled from the JSON key "autolock", not "isautolock".
	 */
	public String isautolock;//自动锁屏开关
	/**
	 * Whole days; pwdDPM turns them into milliseconds before applying them.
	 */
	public String effectiveDays;//密码有效期
	public String maxErrorNum;//超过最大值直接恢复出厂设置
	/**
	 * pwdDPM recognises "complex", "letterAndFigure", "letter" and "figure"; any other value gives
	 * unspecified quality.
	 */
	public String passContent;//密码策略
	
	/**
	 * This and the following minimum counts are applied only under the "complex" policy.
	 */
	public String minFigure;
	public String minNotLetter;
	 
	public String minLetter;
	public String minUpperLetter;
	public String minLowerLetter;
	public String minSymbol;
	
	
	
	
	
	public void fromJson(JSONObject obj) {
		try {
			if (obj.has("minPassLength")) {
				minPassLength = obj.getString("minPassLength");
			}
			if (obj.has("historyRecord")) {
				historyRecord = obj.getString("historyRecord");
			}
			if (obj.has("autolock")) {
				isautolock = obj.getString("autolock");
			}
			if (obj.has("effectiveDays")) {
				effectiveDays = obj.getString("effectiveDays");
			}
			if (obj.has("maxErrorNum")) {
				maxErrorNum = obj.getString("maxErrorNum");
			}
			if (obj.has("passContent")) {
				passContent = obj.getString("passContent");
			}
			
			if (obj.has("minFigure")) {
				minFigure = obj.getString("minFigure");
			}
			if (obj.has("minNotLetter")) {
				minNotLetter = obj.getString("minNotLetter");
			}
			if (obj.has("minLetter")) {
				minLetter = obj.getString("minLetter");
			}
			if (obj.has("minUpperLetter")) {
				minUpperLetter = obj.getString("minUpperLetter");
			}
			if (obj.has("minLowerLetter")) {
				minLowerLetter = obj.getString("minLowerLetter");
			}
			if (obj.has("minSymbol")) {
				minSymbol = obj.getString("minSymbol");
			}
		} catch (Exception e) {
			Log.e(TAG,"UserPWD e :"+e.getMessage());
		}
		
	}

	@Override
	public String toString() {
		return "UserPWD [minPassLength=" + minPassLength + ", historyRecord="
				+ historyRecord + ", isautolock=" + isautolock
				+ ", effectiveDays=" + effectiveDays + ", maxErrorNum="
				+ maxErrorNum + ", passContent=" + passContent + ", minFigure="
				+ minFigure + ", minNotLetter=" + minNotLetter + ", minLetter="
				+ minLetter + ", minUpperLetter=" + minUpperLetter
				+ ", minLowerLetter=" + minLowerLetter + ", minSymbol="
				+ minSymbol + "]";
	}

	
	
}
