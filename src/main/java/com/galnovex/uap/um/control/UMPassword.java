/*
 * Provides a single-line masked password field with a transparent background. An optional
 * maxlength limit counts each character in the range 1 to 126 as one unit and every other
 * character as two. The limit is applied to values set through the "value" property. Each path
 * that sets text or a placeholder re-applies the password transformation so the field stays
 * masked.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.binder.UMBaseBinder;

/**
 * UM的密码编辑框
 * 
 */
public class UMPassword extends UMEditText implements UMControl {

	private String text;

	private String defaultValues;

	private UMBaseBinder adapter;

	private boolean readOnly;

	private boolean required;

	private boolean modified;

	private Object value;

	private String tValue = null;

	private int i = 0;

	private int sum = 0;

	private int tValueNum = -1;

	public UMPassword(Context context) {
		super(context);
		init(context);
	}

	public UMPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMPassword(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setPadding(0, 0, 0, 0);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Fades the background to fully transparent, which needs a background drawable to be
		// present.
		getBackground().setAlpha(0);
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Counts one unit per character from 1 to 126 and two for any other character, e.g. "ab中" has
	 * length 4.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 1;
			} else {
				len += 2;
			}
		}
		return Math.round(len);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void setup() {
		super.setup();
	}

	@Override
	public void setProperty(String s, String s1) {
		if (s.equals("value")) {
			if (tValueNum >= 0) {
				if (calculateLength(s1) > tValueNum) {
					int i = 0;
					int sum = 0;
					// Takes characters until the unit count reaches the limit; if a two-unit
					// character overshoots by one, it is dropped. Example: with limit 3, "ab中c"
					// sums 1, 2, 4 and keeps "ab", while "a中b" sums 1, 3 and keeps "a中".
					for (; sum < tValueNum; i++) {
						char c = s1.charAt(i);
						int tmp = (int) c;
						if (tmp > 0 && tmp < 127) {
							sum += 1;
						} else {
							sum += 2;
						}
					}
					String tValue = s1.substring(0, sum == (tValueNum + 1) ? (i - 1) : i);
					easyText(tValue);
					return;
				}
				easyText(s1);
			} else
				easyText(s1);

		} else if (s.equals("disabled")) {
			if (s1.equalsIgnoreCase("disabled")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
		} else if (s.equals("maxlength")) {
			// Stores the unit limit used by "value" and registers the inherited textWatcher.
			tValueNum = Integer.parseInt(s1);
			this.addTextChangedListener(textWatcher);
		} else if (s.equals("readonly")) {
			if (s1.equalsIgnoreCase("true")) {
				UMEditText.setEditTextReadOnly(this, true);
			} else {
				UMEditText.setEditTextReadOnly(this, false);
			}
		} else if (s.equals("placeholder")) {
			this.setHint(s1);
			this.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			super.setProperty(s, s1);
		}
	}

	/**
	 * Re-applies the password transformation after each text change so the new value stays masked.
	 */
	private void easyText(String s) {
		setText(s);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	public void setProperty(UMAttributeSet umAttributeSet) {
		if (umAttributeSet.containsKey("maxlength")) {
			tValueNum = Integer.parseInt(new String(umAttributeSet
					.pop("maxlength")));
			this.addTextChangedListener(textWatcher);
		}
		super.setProperty(umAttributeSet);
	}

	@Override
	public void setEvent(String s, OnEventListener onEventListener) {
		// Routes events to mControl directly rather than through the superclass.
		mControl.setEvent(s, onEventListener);
	}

	@Override
	public String getProperty(String s) {
		return super.getProperty(s);
	}
}
