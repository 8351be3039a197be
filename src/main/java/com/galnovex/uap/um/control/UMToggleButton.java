/*
 * A button that holds an on/off state and shows per-state text, text color, background color and
 * background image. Clicks flip the state only while no group parent is set. on() and off() set
 * the flag, call the matching switch listener, then refresh text, colors and image in that order,
 * so a state image set in the last step replaces a color background. Properties arrive as single
 * name/value pairs or as an attribute set and fill the per-state fields. Keys not handled here,
 * and binder, event and lifecycle calls, go to mControl; the binder type is UMToggleButtonBinder.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.galnovex.uap.um.base.IUMSwitchButton;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMSwitchListener;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMToggleButtonBinder;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMToggleButton extends UMButton implements IUMSwitchButton,
		View.OnClickListener, IBindingAble {
	protected int onImage1 = -1;
	protected int offImage1 = -1;
	private Drawable onImage;
	private Drawable offImage;
	protected String onColor = "";
	protected String offColor = "";
	protected String onTextColor = "";
	protected String offTextColor = "";

	protected boolean mIsOn;//标记当前按钮是否处于打开状态
	protected UMSwitchListener mSwitchOn = null;
	protected UMSwitchListener mSwitchOff = null;
	protected String mTextOn = null;//打开状态按钮显示的文本
	protected String mTextOff = null;//关闭状态按钮显示的文本

	protected String mId = null;
	protected String mValue = null;
	protected Context mContext;

	protected String mSelectValue;//选中状态数据值

	public UMToggleButton(Context context) {
		super(context);
		this.mContext = context;
		setOnClickListener(this);
	}

	@Override
	public void setOnImageResource(int onImage) {
	}

	@Override
	public void setOffImageResource(int oflImage) {
	}

	/**
	 * Returns mValue, which the "value" property sets together with mSelectValue;
	 * getProperty("value") reads mSelectValue instead.
	 */
	public String getMValue() {
		return mValue;
	}

	public String getMId() {
		return mId;
	}

	public void setMTextOn(String mTextOn) {
		this.mTextOn = mTextOn;
	}

	public String getMTextOn() {
		return mTextOn;
	}

	public void setMTextOff(String mTextOff) {
		this.mTextOff = mTextOff;
	}

	public String getMTextOff() {
		return this.mTextOff;
	}

	public void setSwitchOn(UMSwitchListener on) {
		this.mSwitchOn = on;
	}

	public void setSwitchOff(UMSwitchListener off) {
		this.mSwitchOff = off;
	}

	/**
	 * Group parent; while it is non-null, onClick leaves the state unchanged.
	 */
	protected UMToggleButtonGroup tbgoutp = null;

	public void setParent(UMToggleButtonGroup group) {
		this.tbgoutp = group;
	}

	/**
	 * The listener runs before the refresh, so inside onSwitch isOn() already returns true while
	 * the text and colors still show the old state.
	 */
	@Override
	public void on() {
		mIsOn = true;
		if (mSwitchOn != null) {
			mSwitchOn.onSwitch(this);
		}
		refreshText();
		refreshColorResource();
		refreshImageResource();
	}

	/**
	 * The argument is the current state, not the target: switch_(true) calls off(). onClick passes
	 * mIsOn so each click flips the state, and "checked"="true" calls switch_(false), which calls
	 * on().
	 */
	@Override
	public void switch_(boolean isOn) {
		if (isOn) {
			off();
		} else {
			on();
		}
	}

	@Override
	public void off() {
		mIsOn = false;
		if (mSwitchOff != null) {
			mSwitchOff.onSwitch(this);
		}
		refreshText();
		refreshColorResource();
		refreshImageResource();
	}

	/**
	 *为ToggleButton设置Image
	 */
	protected void refreshImageResource() {
		//ToggleButton处于打开状态
		if (mIsOn) {
			// With no on image, the background set by refreshColorResource (or the earlier one)
			// stays.
			if (onImage != null) {
				setBackgroundDrawable(onImage);
			}
		} else {
			// Off state: an off image wins; if there is none but an off color exists, the empty
			// branch keeps the color already set by refreshColorResource; only with neither is the
			// default background restored.
			if (offImage != null) {
				setBackgroundDrawable(offImage);
			} else if (!TextUtils.isEmpty(offColor)) {//ToggleButton处于关闭状态,且颜色背景不为空

			} else {
				resetBackground();//恢复控件的默认背景图片
			}
		}

	}

	/**
	 * 刷新ToggleButton的颜色
	 */
	protected void refreshColorResource() {
		//ToggleButton处于打开状态
		if (mIsOn) {
			// An empty string means leave the color as it is. Any other value must be a format
			// Color.parseColor reads, such as "#RRGGBB", or it throws IllegalArgumentException.
			if (!onColor.equals("")) {//为控件设置背景颜色
				setBackgroundColor(Color.parseColor(onColor));
			}
			if (!onTextColor.equalsIgnoreCase("")) {//为控件设置文本颜色
				setTextColor(Color.parseColor(onTextColor));
			}
		} else {
			if (!offColor.equals("")) {//为控件设置背景颜色
				setBackgroundColor(Color.parseColor(offColor));
			}
			if (!offTextColor.equalsIgnoreCase("")) {//为控件设置文本颜色
				setTextColor(Color.parseColor(offTextColor));
			}
		}
	}

	/**
	 * 刷新ToggleButton显示的文本
	 */
	protected void refreshText() {
		//ToggleButton处于开启状态，且开启状态文本不为空
		if (mIsOn) {
			// A null text keeps the current label.
			if (mTextOn != null) {
				setText(mTextOn);
			}
		}
		//ToggleButton处于关闭状态，且关闭状态文本不为空
		else {
			if (mTextOff != null) {
				setText(mTextOff);
			}
		}
	}

	@Override
	public boolean isOn() {
		return mIsOn;
	}

	@Override
	public void onClick(View v) {
		// With a group parent set, this click does not change the state.
		if (tbgoutp == null) {
			switch_(mIsOn);
		}
	}

	@Override
	public void setProperty(String property, String value) {
		if (property.equalsIgnoreCase("background-image-off")) {//为控件关闭状态设置背景图片
			Bitmap bitmap = BitmapUtil.getBitmap(value,getContext());
			offImage = new BitmapDrawable(bitmap);
		}
		if (property.equalsIgnoreCase("background-image-on")) {//为控件打开状态设置背景图片
			Bitmap bitmap = BitmapUtil.getBitmap(value,getContext());
			onImage = new BitmapDrawable(bitmap);
		}
		if (property.equalsIgnoreCase("background-color-off")) {//为控件关闭状态设置背景颜色
			offColor = new String(value);
		}
		if (property.equalsIgnoreCase("background-color-on")) {//为控件打开状态设置背景颜色
			onColor = new String(value);
		}
		// "font-pressed-color" holds the on-state text color and "color" the off-state one.
		if (property.equalsIgnoreCase("font-pressed-color")) {//为控件打开状态设置文本颜色
			onTextColor = value;
		}
		if (property.equalsIgnoreCase("color")) {//为控件关闭状态设置文本颜色
			offTextColor = value;
		}
		if (property.equalsIgnoreCase("texton")) {//为控件打开状态设置文本
			mTextOn = value;
			refreshText();
		}
		if (property.equalsIgnoreCase("textoff")) {//为控件关闭状态设置文本
			mTextOff = value;
			refreshText();
		}
		if (property.equalsIgnoreCase("value")) {
			mSelectValue = value;//为控件设置选中状态值
			mValue = value;//为控件设置值
		}
		// Unlike the checks above, these use case-sensitive equals, so "Text" is not matched here
		// and falls through to mControl.
		if (property.equals("text")) {//为控件打开和关闭状态设置相同文本
			mTextOn = value;
			mTextOff = value;
		} else if (property.equals("id")) {
			mId = value;
		} else if (property.equals("checked")) {//设置ToggleButton的选中状态
			// "true" leads through switch_(false) to on(), which also fires the on listener.
			// Values other than true or false leave the state as it is.
			if (value.equalsIgnoreCase("true")) {
				switch_(false);
			} else if (value.equalsIgnoreCase("false")) {
				switch_(true);
			}
		} else if (property.equals("onchange")) {
		} else if (property.equals("disabled")) {
			// Only the value "disabled" (any case) disables the button; any other value enables
			// it.
			if (value.equalsIgnoreCase("disabled")) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
		} else {
			// The independent checks above do not stop this chain, so keys such as "texton" or
			// "background-color-on" also reach mControl here after being stored.
			mControl.setProperty(property, value);
		}
		//按当前状态刷新控件
		refreshText();
		refreshColorResource();
		refreshImageResource();
	}

	@Override
	public void setProperty(UMAttributeSet attributeset) {
		// Apart from texton, textoff and value, keys are copied straight into fields here rather
		// than routed through setProperty(String).
		if (attributeset.containsKey("font-pressed-color")) {
			onTextColor = new String(attributeset.get("font-pressed-color"));
		}
		if (attributeset.containsKey("color")) {
			offTextColor = new String(attributeset.get("color"));
		}
		if (attributeset.containsKey("background-image-off")) {
			Bitmap bitmap = BitmapUtil.getBitmap(new String(
					attributeset.get("background-image-off")),getContext());
			offImage = new BitmapDrawable(bitmap);
		}
		if (attributeset.containsKey("background-image-on")) {
			Bitmap bitmap = BitmapUtil.getBitmap(new String(
					attributeset.get("background-image-on")),getContext());
			onImage = new BitmapDrawable(bitmap);
		}
		if (attributeset.containsKey("background-color-off")) {
			offColor = new String(attributeset.get("background-color-off"));
		}
		if (attributeset.containsKey("background-color-on")) {
			onColor = new String(attributeset.get("background-color-on"));
		}
		// The disabled image and color apply only if the button is already disabled when the set
		// is applied. The on() or off() call further down refreshes the background again
		// afterward.
		if (attributeset.containsKey("background-image-dis")) {
			if (!isEnabled()) {
				String img = new String(
						attributeset.get("background-image-dis"));
				int imgId = BitmapUtil.getImageResourceIDByImageFileName(
						getContext(), img);
				this.setBackgroundResource(imgId);
			}
		}
		if (attributeset.containsKey("background-color-dis")) {
			if (!isEnabled()) {
				setUMButtonEnable(false);
				this.setBackgroundColor(Color.parseColor(new String(attributeset
						.get("background-color-dis"))));
			}
		}
		if (attributeset.containsKey("texton")) {
			setProperty("texton", attributeset.get("texton"));
		}
		if (attributeset.containsKey("textoff")) {
			setProperty("textoff", attributeset.get("textoff"));
		}

		if (attributeset.containsKey("value")) {
			// setProperty("value") sets both mSelectValue and mValue and refreshes the view.
			mValue = new String(attributeset.pop("value"));
			setProperty("value", mValue);
		}
		// Re-applies the current state so the fields just read show up. This also fires the on or
		// off listener, and it runs before mControl receives the set.
		if (mIsOn) {
			on();
		} else {
			off();
		}
		// mControl receives the whole set, including the keys handled above.
		mControl.setProperty(attributeset);
	}

	@Override
	public void setEvent(String event, OnEventListener listener) {
		mControl.setEvent(event, listener);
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
	public String getProperty(String key) {
		// "value" returns mSelectValue, and "checked" returns the text "true" or "false" from
		// mIsOn.
		if (key.equalsIgnoreCase("textoff")) {
			return mTextOff;
		} else if (key.equalsIgnoreCase("texton")) {
			return mTextOn;
		} else if (key.equalsIgnoreCase("value")) {
			return mSelectValue;
		} else if (key.equalsIgnoreCase("checked")) {
			return mIsOn ? "true" : "false";
		}
		return super.getProperty(key);
	}

	@Override
	public void setParent(Object parent) {
		// A parent that is not a UMToggleButtonGroup causes a ClassCastException.
		this.setParent((UMToggleButtonGroup) parent);
	}

	@Override
	public IBinder getBinder(boolean b) {
		return mControl.getBinder(this, UMToggleButtonBinder.class, b);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMToggleButtonBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}
}
