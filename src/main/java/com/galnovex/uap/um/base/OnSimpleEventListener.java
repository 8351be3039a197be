/*
 * Runs a fixed script or action name through the UMActivity bound to the event args; null args, an
 * empty script or no activity make the event a no-op.
 */
package com.galnovex.uap.um.base;

import android.view.View;

import com.galnovex.uap.um.core.UMActivity;

/**
 * 以脚本或Action名响应事件：由参数所属的UMActivity运行该脚本。
 */
public class OnSimpleEventListener implements OnEventListener {
	private String mScript;

	public OnSimpleEventListener(String script) {
		mScript = script;
	}

	@Override
	public void onEvent(View sender, UMEventArgs args) {
		if (args == null || mScript == null || mScript.length() == 0)
			return;
		UMActivity activity = args.getUMActivity();
		if (activity != null) {
			activity.run(mScript, args, sender);
		}
	}
}
