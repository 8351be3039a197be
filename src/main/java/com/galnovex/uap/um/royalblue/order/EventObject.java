/*
 * Holds a view event's sender, event name, action string and arguments. It executes by looking up
 * the named action on the activity and running it with the arguments and the sender, or by showing
 * a toast when no such action exists.
 */
package com.galnovex.uap.um.royalblue.order;

import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

public class EventObject {
	
	private View sender;
	private String event;
	private String action;
	private UMEventArgs args;
	public View getSender() {
		return sender;
	}
	public void setSender(View sender) {
		this.sender = sender;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	
	public UMEventArgs getArgs() {
		return args;
	}
	public void setArgs(UMEventArgs args) {
		this.args = args;
	}

	/**
	 * 执行Order对象
	 * @param activity
	 */
	public void execute(UMActivity activity){
		// Drops the first seven characters, the length of "action:", so "action:save" looks up
		// "save"; a null action or one shorter than seven characters throws.
		String actionString = action.substring("action:".length(), action.length());
		ACTOrder actionOrder = activity.getActionOrder(actionString);
		if(actionOrder != null){
			actionOrder.execute(activity,args,sender);
		}else{
			// The toast shows the full action string, prefix included.
			Toast.makeText(activity, "没有找到Action - "+action, Toast.LENGTH_LONG).show();
		}
		
	}

}
