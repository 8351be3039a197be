/*
 * Serves as a checkable tab inside UMTabBar, showing one image or background resource when checked
 * and another when not. setButtonImg, setButtonColor and setBackgroundImg each apply the resource
 * for the current state and install an OnCheckedChangeListener that swaps it on each change; a
 * CompoundButton holds one such listener, so the last of these called wins. Read-only maps onto
 * setEnabled, and markup properties either set the value, text, checked or read-only state or pass
 * to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMCompoundButton;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 * TabbarItem Control
 * 
 * 
 */
public class UMTabbarItem extends UMCompoundButton implements UMControl {
	protected ThirdControl mControl;

	int halign, valign;
	private boolean readonly = false;
	private boolean visible = true;
	/**
	 * Separate from the checked state; setSelected only stores it and does not call the View
	 * version, so the view's selected drawable state is untouched.
	 */
	private boolean selected = false;
	// control id
	private String id = null;
	// 选中后被获取的值
	private String mValue = null;
	// 选中标记
	private boolean isChecked = false;

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public UMTabbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mControl = new ThirdControl(this);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getSelected() {
		return selected;
	}

	/*
	 * 设置正常按钮和选中按钮的图片
	 */
	public void setButtonImg(final int imgNormal, final int imgSelected) {
		// The IDs are kept in fields so setProperty(UMAttributeSet) can combine a pressed-image
		// set earlier with a later background-image.
		this.imgNormal = imgNormal;
		this.imgSelected = imgSelected;
		// Clears the button drawable when the image for the current
		// state is 0.
		if (isChecked() && imgSelected != 0)
			this.setButtonDrawable(imgSelected);
		else if (!isChecked() && imgNormal != 0) {
			this.setButtonDrawable(imgNormal);
		} else {
			this.setButtonDrawable(0);
		}
		this.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Unlike the initial step, a zero ID for the new state leaves the current drawable
				// in place.
				if (UMTabbarItem.this.isChecked() && imgSelected != 0)
					buttonView.setButtonDrawable(imgSelected);
				else if (!UMTabbarItem.this.isChecked() && imgNormal != 0) {
					buttonView.setButtonDrawable(imgNormal);
				}

			}
		});
	}

	public void setButtonColor(final int residNormal, final int residSelected) {
		if (isChecked() && residSelected != 0) {
			this.setBackgroundResource(residSelected);
		} else if (!isChecked() && residNormal != 0) {
			this.setBackgroundResource(residNormal);
		}
		this.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Here the ID is passed even when it is zero, and setBackgroundResource(0) removes
				// the background.
				if (buttonView.isChecked()) {
					// This applies the background resources, like
					// the initial setBackgroundResource calls above.
					buttonView.setBackgroundResource(residSelected);
				} else {
					buttonView.setBackgroundResource(residNormal);
				}
			}
		});
	}

	// 附件设置背景图片作为按钮平时状态和选中状态图片
	public void setBackgroundImg(final int residNormal, final int residSelected) {
		// Same swap as setButtonColor, using background resources for the checked and unchecked
		// states.
		if (isChecked() && residSelected != 0) {
			this.setBackgroundResource(residSelected);
		} else if (!isChecked() && residNormal != 0) {
			this.setBackgroundResource(residNormal);
		}
		this.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isChecked()) {
					buttonView.setBackgroundResource(residSelected);
				} else {
					buttonView.setBackgroundResource(residNormal);
				}
			}
		});
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
	}

	public boolean isReadOnly() {
		return readonly;
	}

	public void setReadOnly(boolean readonly) {
		// Read-only disables the button, so it neither takes clicks nor changes its checked state
		// by touch.
		this.readonly = readonly;
		if (readonly) {
			this.setEnabled(false);
			;
		} else
			this.setEnabled(true);
		;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean isShow) {
		this.visible = isShow;
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.INVISIBLE);
		}
	}

	public UMTabbarItem(Context context) {
		this(context, null);
		this.setBackgroundColor(Color.parseColor("#ADADADAD"));
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives each item an equal share of the spare width in a horizontal UMTabBar.
		para.weight = 1;
		this.setLayoutParams(para);
	}

	public UMTabbarItem(Context context, AttributeSet attrs) {
		// Uses the platform image button style as the default style attribute; this constructor
		// chain is where ThirdControl is created.
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	@Override
	public void setEvent(String strEventName, OnEventListener ev) {
		mControl.setEvent(strEventName, ev);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	// 当前按钮的图片资源ID
	private int imgNormal, imgSelected;

	public void setProperty(String strPropName, String strPropValue) {
		// Names are matched case-sensitively. "selected" only checks the item when its value is
		// "selected" and never unchecks it; "disabled" makes it read-only whatever the value;
		// "readonly" is true only for "true" in any case.
		if (strPropName.equals("value")) {
			this.mValue = strPropValue;
		} else if (strPropName.equals("selected")) {
			if (strPropValue.equalsIgnoreCase("selected")) {
				this.setChecked(true);
			}
		} else if (strPropName.equals("text")) {
			this.setText(strPropValue);
		} else if (strPropName.equals("readonly")) {
			this.setReadOnly(Boolean.valueOf(strPropValue));
		} else if (strPropName.equals("disabled")) {
			this.setReadOnly(true);
		} else
			mControl.setProperty(strPropName, strPropValue);
	}

	/*
	 * 设置属性
	 */
	public void setProperty(UMAttributeSet pcol) {
		// pressed-image is resolved before background-image because setButtonImg needs both IDs; a
		// pressed-image on its own is stored, but no drawable is applied until a background-image
		// arrives.
		if (pcol.containsKey("pressed-image")) {
			String src = new String(pcol.get("pressed-image"));
			imgSelected = BitmapUtil.getImageResourceIDByImageFileName(
					this.getContext(), src);
		}
		if (pcol.containsKey("background-image")) {
			String src = new String(pcol.get("background-image"));
			imgNormal = BitmapUtil.getImageResourceIDByImageFileName(
					this.getContext(), src);
			this.setButtonImg(imgNormal, imgSelected);
		}
		// The whole set, image keys included, is passed on to ThirdControl.
		mControl.setProperty(pcol);
	}

	@Override
	public String getProperty(String strPropName) {
		return mControl.getProperty(strPropName);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
