/*
 * Fills a policy holder from a JSON object. The three time strings are copied as they are when
 * present, and each element of the strategygroup array is parsed by StrategyGroupDAO into a new
 * list. A missing key leaves its field unchanged. Any exception is logged and stops parsing at
 * that point, so a list can end up holding only the elements read before the failure.
 */
package com.galnovex.uap.emm;

import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMMDAO {

	public String strategyreporttime;		//策略上报时间
	public String strategyupdatetime;		//策略刷新时间
	public String locationreporttime;		//位置上报时间
	public List<StrategyGroupDAO> strategygroup;

	public void fromJson(JSONObject obj) {
		try {
			if (obj.has("strategyreporttime")) {
				strategyreporttime = obj.getString("strategyreporttime");
			}
			if (obj.has("strategyupdatetime")) {
				strategyupdatetime = obj.getString("strategyupdatetime");
			}
			if (obj.has("locationreporttime")) {
				locationreporttime = obj.getString("locationreporttime");
			}
			if (obj.has("strategygroup")) {
				strategygroup = new ArrayList<StrategyGroupDAO>();
				JSONArray strategygroupArr = new JSONArray();
				strategygroupArr = obj.getJSONArray("strategygroup");
				for (int i = 0; i < strategygroupArr.length(); i++) {
					StrategyGroupDAO strategyGroupDAO = new StrategyGroupDAO();
					strategyGroupDAO.fromJson(strategygroupArr.getJSONObject(i));
					strategygroup.add(strategyGroupDAO);
				}
			}
		} catch (Exception e) {
			Log.e("yyy", "EMMDAO e :" + e.getMessage());
		}
	}

}
