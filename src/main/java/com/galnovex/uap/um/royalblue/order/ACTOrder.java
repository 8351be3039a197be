package com.galnovex.uap.um.royalblue.order;

import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.IRBOrder;

import java.util.HashMap;
import java.util.Map;

/**
 * A named action of a dynamic window. Running it as an order registers it on the activity
 * (addActionOrder, keyed by operand 0, its name); executing it puts its parameters into the event
 * arguments and runs its method (operand 1: a service such as "UMView.open", a script, or another
 * action) through UMActivity.run, the way a generated actionXxx method does.
 */
public class ACTOrder implements IRBOrder {
	private String[] mOperands;
	private Map<String, String> mParams;

	public ACTOrder(String name, String method, Map<String, String> params) {
		mOperands = new String[] { name, method };
		mParams = params == null ? new HashMap<String, String>() : params;
	}

	/**
	 * 0 is the action's name, 1 its method; any other index gives null.
	 */
	public String getOperand(int index) {
		if (index < 0 || index >= mOperands.length)
			return null;
		return mOperands[index];
	}

	public void execute(RoyalBlueRunner runner) {
		runner.getActivity().addActionOrder(this);
	}

	/**
	 * A null args gets a new UMEventArgs of the activity. Parameters overwrite keys of the same
	 * name; an action without method only sets its parameters.
	 */
	public void execute(UMActivity activity, UMEventArgs args, View sender) {
		if (args == null) {
			args = new UMEventArgs(activity);
		}
		for (Map.Entry<String, String> p : mParams.entrySet()) {
			args.put(p.getKey(), p.getValue());
		}
		String method = getOperand(1);
		if (method == null || method.length() == 0)
			return;
		activity.run(method, args, sender);
	}
}
