/*
 * A View that is never drawn and only carries the fields of one select option. value, content,
 * selected and disabled are parsed into fields that the getters expose, and their raw strings are
 * also kept in the attribute set. Any other key goes to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * 下拉框（UMComboBox）的一个选项（option）：value为选项值，content为显示文字，
 * selected（selected或true）为默认选中，disabled的选项不加入下拉框。本身不显示，
 * 由UMComboBox.addView收进它的列表。
 */
public class UMOption extends View implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);
	/**
	 * Defaults: empty value and label, not selected, enabled. An option that declares nothing is
	 * therefore enabled and not selected.
	 */
	private String mValue = "";
	private String mLabelText = "";
	private boolean mSelected = false;
	private boolean mEnable = true;

	public UMOption(Context context) {
		super(context);
	}

	public String getMValue() {
		return mValue;
	}

	public void setMValue(String value) {
		mValue = value;
	}

	public String getUMLabelText() {
		return mLabelText;
	}

	public void setUMLabelText(String text) {
		mLabelText = text;
	}

	public boolean getIsSelected() {
		return mSelected;
	}

	public void setIsSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean getIsEnable() {
		return mEnable;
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
		String name = key.toLowerCase();
		if (name.equals("value")) {
			mValue = value;
		} else if (name.equals("content")) {
			mLabelText = value;
		} else if (name.equals("selected")) {
			// Case-insensitive: "Selected" or "TRUE" gives true, while "yes" or "" gives false.
			mSelected = value.equalsIgnoreCase("selected") || value.equalsIgnoreCase("true");
		} else if (name.equals("disabled")) {
			// Inverted: "disabled" or "true" makes the option disabled, and any other string, such
			// as "false", leaves it enabled.
			mEnable = !(value.equalsIgnoreCase("disabled") || value.equalsIgnoreCase("true"));
		} else {
			mControl.setProperty(key, value);
			// Returns early because ThirdControl has already stored or handled the key, so the put
			// below is only for the four keys parsed here.
			return;
		}
		// The raw string is kept, so getAllProperty shows what was declared, such as "selected",
		// rather than the parsed boolean.
		mControl.getAttributes().put(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// The four keys are popped and parsed first, so the bulk call to mControl only gets the
		// remaining attributes.
		for (String key : new String[] { "value", "content", "selected", "disabled" }) {
			if (attrs.containsKey(key)) {
				setProperty(key, attrs.pop(key));
			}
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("value")) {
			return mValue;
		}
		if (key.equalsIgnoreCase("content")) {
			return mLabelText;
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
}
