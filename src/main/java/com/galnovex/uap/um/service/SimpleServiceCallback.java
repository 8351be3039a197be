/*
 * Base ServiceCallback that keeps the calling UMActivity and optional UMEventArgs, leaves execute
 * to subclasses, and offers syncContext for copying a result into the activity's UM context.
 */
package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 封装ServiceCallback，用于简化实现 
 * 
 */
public abstract class SimpleServiceCallback implements ServiceCallback {

	protected UMActivity mActivity =null;
	protected UMEventArgs mArgs = null;
		
	/**
	 * 服务回调函数
	 * 带回调参数的调用
	 * @param activity
	 * @param args - 监听参数,可以从该监听参数里取回UMEventArgs中的其他或者临时放入的参数
	 */
	public SimpleServiceCallback(UMActivity activity,UMEventArgs args){
		this.mActivity = activity;
		this.mArgs = args;
	}	
	
	/**
	 * 服务回调函数
	 * 不带回调参数的调用,避免与ServiceCallback 实现类混淆 
	 * @param activity
	 */
	public SimpleServiceCallback(UMActivity activity){
		this.mActivity = activity;
	}
	

	/**
	 * 当前的UMActivity
	 * @return
	 */
	public UMActivity getActivity(){
		return this.mActivity;
	}
	
	/**
	 * 可以传入的其他参数
	 * @return
	 */
	public UMEventArgs getEventArgs(){
		return this.mArgs;
	}
	

	/**
	 * A non-empty "error" entry in the args names an action, which is run with err_code and
	 * err_msg in fresh UMEventArgs. Otherwise msg is shown in a dialog; with the one-argument
	 * constructor mArgs is null, so the dialog is always used.
	 */
	@Override
	public void error(String errCode,String msg){
		if(mArgs != null && mArgs.containkey("error")){
			String eStr = mArgs.getString("error");
			
			if(!eStr.equals("")){
				UMEventArgs ex = new UMEventArgs(mActivity);
				ex.put("err_code", errCode);
				ex.put("err_msg", msg);
				mActivity.run(eStr, ex);
				return;
			}
		}
		mActivity.showMessage("服务信息", msg);
	}
	
	@Override
	public abstract void execute(JSONObject resultObj);
	
	
	/**
	 * A syncPoint of "" replaces the whole context with the result, and "none" in any case does
	 * nothing. Text starting with "{" maps context keys to result keys, so {"name":"userName"}
	 * sets name to the result's userName. Any other text stores the whole result under that key.
	 */
	protected void syncContext(JSONObject resultObj,UMActivity activity,String syncPoint,boolean isToFile){
		XJSON context =null;

		if (syncPoint.equals("")) {
			context = new XJSON(resultObj);
		} else if (!syncPoint.equalsIgnoreCase("none")) {
			if (syncPoint.startsWith("{")) {
				context = activity.getUMContext();
				try {
					JSONObject pp = new JSONObject(syncPoint);
					Iterator it = pp.keys();
					while (it.hasNext()) {
						String key = it.next().toString();
						context.setValue(key,resultObj.optString(pp.optString(key)));
					}
				} catch (Exception e) {

				}				
			} else {
				context = activity.getUMContext();
				context.setValue(syncPoint, resultObj);
			}
		}
		if(context != null)
			activity.setUMContext(context, isToFile);

	}
}
