/*
 * A TextView driven by string attributes. content is set here, text attributes go to
 * UMTextViewHelper, and everything else goes to the shared ThirdControl. A value handled by either
 * of the first two paths is also written into the attribute set. The label can take part in data
 * binding through a UMTextBinder that ThirdControl holds.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.widget.TextView;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTextBinder;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMTextViewHelper;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 文字标签控件：显示value（或content）文本；color、font-size、align等文字属性由属性助手处理。
 */
public class UMLabel extends TextView implements UMControl, IBindingAble {
	/**
	 * Holds the attribute set, events and binder that the methods below delegate to.
	 */
	protected ThirdControl mControl = new ThirdControl(this);

	public UMLabel(Context context) {
		super(context);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String key, String value) {
		if (key.equalsIgnoreCase("content")) {
			// content is the label text as value is
			mControl.getAttributes().put("content", value);
			setText(value);
		} else if (UMTextViewHelper.setProperty(this, key, value)) {
			// value and the other text attributes, as in an attribute set
			mControl.getAttributes().put(key.toLowerCase(), value);
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// content is popped before the bulk call so ThirdControl never sees it; every other key
		// goes to mControl.setProperty(attrs).
		if (attrs.containsKey("content")) {
			setProperty("content", attrs.pop("content"));
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		// Text is read from the view, so it reflects whatever setText last wrote.
		if (key.equalsIgnoreCase("value") || key.equalsIgnoreCase("content")) {
			return getText().toString();
		}
		return mControl.getProperty(key);
	}

	@Override
	public void setEvent(String eventName, OnEventListener listener) {
		mControl.setEvent(eventName, listener);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public IBinder getBinder(boolean createIfNull) {
		// With createIfNull true, a UMTextBinder for this label may be created when none is held;
		// the no-argument form passes false.
		return mControl.getBinder(this, UMTextBinder.class, createIfNull);
	}

	@Override
	public IBinder getBinder() {
		return getBinder(false);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
