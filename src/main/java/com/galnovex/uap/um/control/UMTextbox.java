/*
 * A single-line text box with no background and no padding. Its setProperty handles its own
 * attribute names and returns early, and passes any other name to UMEditText. Setting "value" can
 * trim the text to a width limit held in tValueNum, then puts the cursor at the end.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Rect;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEditTextWatcher;

public class UMTextbox extends UMEditText implements UMControl {
	private int tValueNum = -1;
	private String hint = "";
	private String TAG = "UMTextbox";
	private Context mContext;

	public UMTextbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor stores mContext, runs init and clears the background; the
	 * attribute-set constructors do none of these.
	 */
	public UMTextbox(Context context) {
		super(context);
		this.mContext = context;
		init();
		this.setBackgroundDrawable(null);
	}

	public UMTextbox(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (TextUtils.isEmpty(hint)) {
			return;
		}
	}

	/**
	 * Counts width units: characters 1 to 126 count as 1, and all others, including character 0,
	 * count as 2. For example, "ab中" gives 4.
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

	public void init() {
		super.init();
		this.setPadding(0, 0, 0, 0);
		if(this.getBackground() != null){
			this.getBackground().setAlpha(0);
		}
		
		this.setBackgroundDrawable(null);
		this.setSingleLine(true);
		this.setTextColor(UMEditText.defaultColor);

		// When init runs from the constructor, the view has no parent yet, so this step is skipped
		// there.
		if((View)this.getParent() != null){
			View view = (View) this.getParent();
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
		}
	}
	@Override
	public void setup(){
		super.setup();
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equals("ischange")) {
			// Sets a static flag on UMEditTextWatcher, so it is shared across instances and is not
			// specific to this textbox.
			UMEditTextWatcher.isopen = Boolean.parseBoolean(value);
			return;
		}

		if (name.equals("isfocus")) {
			this.setFocusable(Boolean.parseBoolean(value));
			return;
		}

		if (name.equals("value")) {
			if(tValueNum >= 0){
				if( calculateLength(value) > tValueNum ){
					double len = 0;
					int i;
					// Steps forward until the limit is reached. If a 2-unit character passes the
					// limit by one, the step back drops it. With a limit of 3 and "ab中d", len
					// reaches 4 at i=3, i drops to 2, and the result is "ab".
					for (i = 0; len < this.tValueNum; ++i) {
						int tmp = (int) value.charAt(i);
						if (tmp > 0 && tmp < 127) {
							len += 1;
						} else {
							len += 2;
						}

					}
					if(len == this.tValueNum + 1){
						i--;
					}
					String str = value.substring(0,i);
					setText(str);
				} else{
					this.setText(value);
				}
			}else{
				this.setText(value);
			}

			CharSequence c = this.getText();
        	// Puts the cursor after the last character of the new text.
        	if (c instanceof Spannable) {
        		Spannable spanText = (Spannable)c;
            	Selection.setSelection(spanText, c.length());
        	}
			return;
		}

		if (name.equals("disabled")) {
			if (value.equals("disabled")) {
				setEnabled(false);
			} else {
				setEnabled(true);
			}
			return;
		}

		if (name.equals("maxlength")) {
			// A non-numeric value makes parseInt throw.
			this.setMaxLength(Integer.parseInt(value));
			return;
		}

		if (name.equals("readonly")) {
			// "readonly" uses setEnabled just like "disabled", so whichever of the two is set last
			// wins.
			if (value.equalsIgnoreCase("true")) {
				this.setEnabled(false);
			} else {
				this.setEnabled(true);
			}
			return;
		}

		if (name.equalsIgnoreCase("placeholder")) {
			// The hint is also kept in a field, where onFocusChanged checks it.
			this.hint = value;
			this.setHint(value);
			return;
		}

		if (name.equalsIgnoreCase("font-weight")) {
			// Only "bold" turns fake bold on; other values leave the current setting unchanged.
			if (value.equalsIgnoreCase("bold")) {
				this.getPaint().setFakeBoldText(true);
			}
			return;
		}
		super.setProperty(name, value);
	}

	public void setProperty(UMAttributeSet prop) {
		super.setProperty(prop);
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		super.setEvent(name, listener);
	}

	@Override
	public String getProperty(String name) {
		return super.getProperty(name);
	}
}
