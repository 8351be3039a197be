/*
 * Wraps an Android View as a control agent, keeping a map of named event listeners and a set of
 * attributes recorded next to the view. Property writes are stored in the attribute set first and
 * then pushed to the view through UMAttributeHelper. Reads prefer the stored value. Subclasses
 * supply init and setup.
 */
package com.galnovex.uap.um.core.impl;

import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.agent.ControlAgent;

import java.util.HashMap;

public abstract class ControlObject implements ControlAgent {

	/**
	 * Keys are lowercased on store and on lookup, so "onClick" and "ONCLICK" name one listener,
	 * and a later setEvent replaces the earlier one.
	 */
	private HashMap<String, OnEventListener> mEvents = new HashMap<String, OnEventListener>();
	private View mControl = null;
	private UMAttributeSet mAttrSet = new UMAttributeSet();

	public ControlObject(View view) {
		mControl = view;
	}

	@Override
	public void setId(int id) {
		mControl.setId(id);
	}

	@Override
	public int getId() {
		return mControl.getId();
	}

	@Override
	public View getView() {
		return mControl;
	}
	public UMAttributeSet getAttributes(){
		return mAttrSet;
	}
	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		mEvents.put(eventName.toLowerCase(), listener);
	}

	public OnEventListener getEvent(String eventName) {
		if (mEvents.containsKey(eventName.toLowerCase())) {
			return mEvents.get(eventName.toLowerCase());
		} else {
			return null;
		}
	}

	public void onEvent(String name, View view, UMEventArgs e) {
		if (mEvents.containsKey(name.toLowerCase())) {
			OnEventListener event = mEvents.get(name.toLowerCase());
			// A name mapped to a null listener is skipped, so dispatching it does nothing.
			if (event != null) {
				event.onEvent(view, e);
			}
		}
	}

	@Override
	public void setProperty(String key, String value) {
		// Normalized so that getProperty's lowercase, trimmed lookup finds it.
		key = key.toLowerCase().trim();
		mAttrSet.put(key, value);
		if (UMAttributeHelper.setProperty(mControl, key, value)) {
			return;
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		if (attrs.size() < 1) {
			return;
		}
		mAttrSet.putAll(attrs);
		// The two disabled-background attributes exclude each other, and the color wins if both
		// arrive, because putAll has already stored the image one and it is popped here.
		if(attrs.containsKey("background-color-dis")) {
			mAttrSet.pop("background-image-dis");
		}else if (attrs.containsKey("background-image-dis")) {
			mAttrSet.pop("background-color-dis");
		}
		UMAttributeSet attr = UMAttributeHelper.setProperty(mControl, attrs);
		// Each key in the set the helper returns goes to the view's own setProperty when the view
		// is a UMControl, otherwise to the single-key setProperty here.
		for (String key : attr.keySet()) {
			if (mControl instanceof UMControl) {
				((UMControl)mControl).setProperty(key, attr.get(key));
			} else {
				setProperty(key, attr.get(key));
			}
		}
	}

	@Override
	public String getProperty(String key) {
		String name = key.toLowerCase().trim();
		// "disabled" is never answered from the stored set. It and any unstored key go to
		// UMAttributeHelper with the original, unnormalized key.
		if (this.mAttrSet.containsKey(name)&&!"disabled".equals(name)) {
			return this.mAttrSet.get(name);
		}
		return UMAttributeHelper.getProperty(mControl, key);
	}

	@Override
	public String toString() {
		return this.mAttrSet.toString();
	}

	public abstract void init();

	public abstract void setup();
}
