package com.galnovex.uap.um.royalblue;

import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.royalblue.base.IRBFunction;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

import java.util.HashMap;

/**
 * Runs a function's orders on an activity and returns the view tree they built: the first control
 * created without a parent is the root, every other control is added to the control of this run
 * named as its parent.
 */
public class RoyalBlueRunner {
	private UMActivity mActivity;
	private HashMap<String, View> mControls = new HashMap<String, View>();
	private View mRoot = null;

	public RoyalBlueRunner(UMActivity activity) {
		mActivity = activity;
	}

	public UMActivity getActivity() {
		return mActivity;
	}

	/**
	 * Returns the root view, or null when the function created no control (only actions).
	 */
	public View execute(IRBFunction function) throws RoyalBlueException {
		if (function == null) {
			throw new RoyalBlueException("没有找到函数");
		}
		mControls.clear();
		mRoot = null;
		for (IRBOrder order : function.getOrders()) {
			order.execute(this);
		}
		return mRoot;
	}

	/**
	 * Attaches a control created by an order of this run.
	 */
	public void addControl(String parentId, String id, View view) throws RoyalBlueException {
		if (parentId == null) {
			if (mRoot != null) {
				throw new RoyalBlueException("控件" + id + "没有父容器，函数只能有一个根控件");
			}
			mRoot = view;
		} else {
			View parent = mControls.get(parentId);
			if (!(parent instanceof ViewGroup)) {
				throw new RoyalBlueException("控件" + id + "的父控件" + parentId + "不是容器");
			}
			((ViewGroup) parent).addView(view);
		}
		mControls.put(id, view);
	}
}
