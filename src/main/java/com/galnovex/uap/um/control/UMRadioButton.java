/*
 * A radio button configured through string properties that can swap its button drawable,
 * background color or background image between a normal and a selected value as its checked state
 * changes. setProperty handles checked, content, readonly, disabled, style and the disabled-state
 * background keys, while setProperty(attributes) pulls value, colors and images from the attribute
 * set before passing it to a ThirdControl helper. Each setUMRadioButton* styling method and the
 * "oppositestyle" branch installs its own OnCheckedChangeListener; a button keeps one such
 * listener, so the last one installed replaces earlier ones. Only the color listener forwards the
 * new checked state to an auto-collecting binder.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMRadioButtonBinder;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

public class UMRadioButton extends RadioButton implements UMControl,
		IBindingAble {

	/**
	 * readonly drives enabled state; selected is only stored and returned and is not tied to the
	 * checked state.
	 */
	private boolean readonly = false;// 该radio是否只读
	private boolean visible = true;// 该radio是否可见
	private boolean selected = false;// 该radio是否已经被选
	private String id = null;
	/**
	 * 该RadioBtn的值
	 */
	private String mValue = null;

	private int normalColor; // 正常的背景色
	private int selectColor; // 选中时的背景色
	private String label; // 文本框的标签

	/**
	 * Shared by the drawable, color and image methods, so they hold resource ids or colors
	 * depending on which method ran last.
	 */
	private int imgNormal; // 正常情况下， Radio的背景
	private int imgSelected; // 选中状态下，radio的背景

	/**
	 * Variable to track whether or not the control is checked
	 */
	private boolean isChecked = false;
	int halign;
	int valign;
	protected ThirdControl mControl = new ThirdControl(this);

	public String getMValue() {
		return mValue;
	}

	public void setMValue(String mValue) {
		this.mValue = mValue;
	}

	public void setUMRadioButtonLabelText(String text) {
		this.label = text;
		setText(label);
	}

	public String getUMRadioButtonLabel() {
		return label;
	}

	public void setUMRadioButtonSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getSelected() {
		return this.selected;
	}

	public void setUMRadioButton(int imgNormal, final int imgSelected) {

		this.imgNormal = imgNormal;
		this.imgSelected = imgSelected;

		// 0 means not set; if the id for the current state is 0 the platform radio drawable is
		// used.
		if (isChecked() && imgSelected != 0) {
			setButtonDrawable(imgSelected);
		} else if ((!isChecked()) && imgNormal != 0) {
			setButtonDrawable(imgNormal);
		} else {
			// Falls back to the platform radio button drawable.
			setButtonDrawable(android.R.drawable.btn_radio);
		}
		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// isChecked() here is the outer view's state, the same button; an id of 0 leaves
				// the current drawable in place.
				if (isChecked() && imgSelected != 0) {
					buttonView.setButtonDrawable(imgSelected);

				} else if ((!isChecked()) && imgNormal != 0) {
					buttonView.setButtonDrawable(imgNormal);
				}
			}
		});
	}

	public void setUMRadioButtonColor(final int imgNormal, final int imgSelected) {
		this.imgNormal = imgNormal;
		this.imgSelected = imgSelected;

		// 0 equals Color.TRANSPARENT, so an unset color and the fallback look the same.
		if (isChecked() && imgSelected != 0) {
			setBackgroundColor(imgSelected);
		} else if ((!isChecked()) && imgNormal != 0) {
			setBackgroundColor(imgNormal);
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isChecked()) {
					buttonView.setBackgroundColor(imgSelected);

				} else {
					buttonView.setBackgroundColor(imgNormal);

				}
				// Forwards the new state after the color change so a bound data source follows the
				// user's choice.
				collectData(isChecked);
			}
		});
	}

	private void collectData(boolean isChoosed) {
		IBinder binder = getBinder();
		if (binder != null) {
			if (binder != null && binder.isAutoCollect()) {
				// The state goes as the string "true" or "false", and only when the binder
				// collects automatically.
				binder.dataCollect(isChoosed + "");
			}
		}
	}

	public void setUMRadioButtonBackgroundImg(final int ressrc1,
			final int ressrc2) {

		// Initially only a nonzero id is applied, but the listener applies ids unconditionally,
		// and setBackgroundResource(0) clears the background.
		if (isChecked() && ressrc2 != 0) {

			setBackgroundResource(ressrc2);

		} else if ((!isChecked()) && ressrc1 != 0) {
            setBackgroundResource(ressrc1);
		}

		setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (buttonView.isChecked()) {
					buttonView.setBackgroundResource(ressrc2);

				} else {
					buttonView.setBackgroundResource(ressrc1);
				}
			}
		});
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
	}

	public boolean isUMRadioButtonReadOnly() {
		return readonly;
	}

	public void setUMRadioButtonReadOnly(boolean readonly) {
		this.readonly = readonly;
		// A disabled button also ignores taps, so readonly blocks the user from changing the
		// selection.
		if (this.readonly)
			setEnabled(false);
		else
			setEnabled(true);
	}

	public boolean isUMRadioButtonVisible() {
		return visible;
	}

	public void setUMRadioButtonVisible(boolean visible) {
		this.visible = visible;
		if (this.visible) {
			setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's layout space.
			setVisibility(View.INVISIBLE);
		}
	}

	public UMRadioButton(Context context) {
		this(context, null);
	}

	public UMRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public UMRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void setEvent(String eventType, OnEventListener listener) {
		mControl.setEvent(eventType, listener);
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

		/** 设置是否选中 */
		if (key.equals("checked")) {

			// Only "checked" checks the button; any other value leaves the current state, it does
			// not uncheck.
			if (value.equalsIgnoreCase("checked")) {
				this.setChecked(true);
			}

		} else if (key.equals("content"))
			this.setUMRadioButtonLabelText(value);

		/** 是否只读 */
		else if (key.equals("readonly")) {

			// Boolean.valueOf is true only for "true", ignoring case; anything else makes the
			// button editable.
			this.setUMRadioButtonReadOnly(Boolean.valueOf(value));
		}

		/** 是否禁用 */
		else if (key.equals("disabled")) {
			if (value.equalsIgnoreCase("disabled"))
				this.setUMRadioButtonReadOnly(true);
			else
				this.setUMRadioButtonReadOnly(false);

		} else if (key.equals("style")) {
			// The platform button is hidden and its image drawn on the right as a compound
			// drawable, swapped between on and off by the listener below.
			if (value.equalsIgnoreCase("oppositestyle")) {
				this.setButtonDrawable(android.R.color.transparent);
				this.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								android.R.drawable.radiobutton_off_background),
						null);
				/**
				 * 给该控件添加change事件
				 */
				this.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked()) {
							buttonView.setCompoundDrawablesWithIntrinsicBounds(null,
									null, getResources()
											.getDrawable(
													android.R.drawable.radiobutton_on_background),
									null);

						} else if (!isChecked()) {
							buttonView.setCompoundDrawablesWithIntrinsicBounds(null,
									null, getResources()
											.getDrawable(
													android.R.drawable.radiobutton_off_background),
									null);

						}
					}
				});
			}
		} else if (key.equals("background-color-dis")) {
			// Applied only if the button is already disabled, so "disabled" or "readonly" must be
			// set before this key.
			if (!this.isEnabled()) {
				this.setEnabled(false);
				this.setBackgroundColor(Color.parseColor(value));
			}
		} else if (key.equals("background-image-dis")) {
			if (!this.isEnabled()) {
				try {
					int resID = BitmapUtil.getImageResourceIDByImageFileName(
							getContext(), value);
					if (resID > 0) {
						int res = 0;
						this.setBackgroundResource(res + resID);
					}
				} catch (Exception ex) {
					// A failed image lookup is logged and the background stays as it was.
					Log.e("tag", "can't use");
				}
			}
		}

		else {
			// Every other key, "value" included, goes to the helper.
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {

		// Order matters: "background" must come before "pressed-color" because
		// setUMRadioButtonColor uses normalColor; without it the unchecked color is 0, which is
		// transparent.
		if (attributes.containsKey("value")) {
			mValue = new String(attributes.pop("value"));
		}
		if (attributes.containsKey("background")) {
			normalColor = Color.parseColor(new String(attributes
					.pop("background")));
			this.setBackgroundColor(normalColor);
		}
		if (attributes.containsKey("pressed-color")) {
			selectColor = Color.parseColor(new String(attributes
					.pop("pressed-color")));
			this.setUMRadioButtonColor(normalColor, selectColor);
		}
		if (attributes.containsKey("background-image")) {

			String imageName = new String(attributes.pop("background-image"));
			// imgNormal is overwritten here, so with both color and image keys the pressed-image
			// listener replaces the color listener and uses this id.
			imgNormal = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), imageName);

			this.setBackgroundResource(imgNormal);
		}
		if (attributes.containsKey("pressed-image")) {

			String imageName = new String(attributes.pop("pressed-image"));
			imgSelected = BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), imageName);
			this.setUMRadioButtonBackgroundImg(imgNormal, imgSelected);
		}
		mControl.setProperty(attributes);
	}

	@Override
	public String getProperty(String key) {
		// Reads the helper's attribute map, not this view's fields such as readonly or checked
		// state.
		return mControl.getAttributes().get(key);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public IBinder getBinder(boolean isAutoCollectData) {
		return mControl.getBinder(this, UMRadioButtonBinder.class,
				isAutoCollectData);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMRadioButtonBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

}
