package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

/**
 * Runs the actions that a dialog or picker names in its arguments: okaction for the OK
 * button, cancelaction for the cancel button and choice for a checked item. The action goes
 * through UMActivity.run with the same arguments.
 */
public class CallBackProcessor {

	public static void exceOKBtn(UMEventArgs args) {
		runNamed(args, "okaction");
	}

	public static void exceCancelBtn(UMEventArgs args) {
		runNamed(args, "cancelaction");
	}

	public static void exceCallBack(UMEventArgs args) {
		runNamed(args, "choice");
	}

	/**
	 * Null arguments, no activity, or a blank action name do nothing. Otherwise the action
	 * receives the dialog's own arguments.
	 */
	private static void runNamed(UMEventArgs args, String key) {
		if (args == null)
			return;
		String action = args.getString(key, "");
		UMActivity act = args.getUMActivity();
		if (act == null || ServiceCommon.isEmpty(action))
			return;
		act.run(action, args);
	}
}
