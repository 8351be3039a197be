/*
 * A Button driven by string attributes. setProperty sorts each key: content and the three pressed
 * keys are handled here, text attributes go to UMTextViewHelper, and the rest go to the shared
 * ThirdControl, whose attribute set holds every stored value. onTouchEvent reads those stored
 * values to switch background and text colour on press and to restore them on release or cancel.
 * resetBackground also gives callers a way to restore the idle look.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMTextViewHelper;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 * 按钮控件：显示value（或content）文本；background、background-image为平时的背景，
 * 按下时换成pressed-image或pressed-color，文字换成font-pressed-color；
 * disabled时不可点击，并显示background-color-dis或background-image-dis。
 * onclick事件由ThirdControl接到点击上。
 */
public class UMButton extends Button implements UMControl {
	private static final String PRESSED_IMAGE = "pressed-image";
	private static final String PRESSED_COLOR = "pressed-color";
	private static final String FONT_PRESSED_COLOR = "font-pressed-color";

	/**
	 * Holds the attribute set, events and lifecycle that every other method here reads or
	 * delegates to.
	 */
	protected ThirdControl mControl = new ThirdControl(this);
	/** 主题给的背景，没有设置背景属性时恢复为它 */
	private Drawable mDefaultBackground;
	/** 按下前的文字颜色，没有设置font-color时松开后恢复为它 */
	private ColorStateList mDefaultTextColor;

	public UMButton(Context context) {
		super(context);
		// The theme background is captured in each constructor, before any attribute replaces it,
		// so resetBackground can fall back to it.
		mDefaultBackground = getBackground();
	}

	public UMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultBackground = getBackground();
	}

	public UMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDefaultBackground = getBackground();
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
		// Keys are compared and stored lower-cased, so "Pressed-Image" and "pressed-image" hit the
		// same entry.
		String name = key.toLowerCase();
		if (name.equals("content")) {
			// content is the button text as value is
			mControl.getAttributes().put(name, value);
			setText(value);
		} else if (name.equals(PRESSED_IMAGE) || name.equals(PRESSED_COLOR) || name.equals(FONT_PRESSED_COLOR)) {
			// applied while the button is pressed, see onTouchEvent
			mControl.getAttributes().put(name, value);
		} else if (UMTextViewHelper.setProperty(this, key, value)) {
			// value and the other text attributes, as in an attribute set
			mControl.getAttributes().put(name, value);
		} else {
			mControl.setProperty(key, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// These keys are popped out of the set so that the later bulk call to mControl does not
		// handle them a second time.
		for (String key : new String[] { "content", PRESSED_IMAGE, PRESSED_COLOR, FONT_PRESSED_COLOR }) {
			if (attrs.containsKey(key)) {
				setProperty(key, attrs.pop(key));
			}
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String key) {
		if (key.equalsIgnoreCase("value") || key.equalsIgnoreCase("content")) {
			// Text is read from the view itself, so it reflects setText calls made outside
			// setProperty as well.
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

	/**
	 * 启用或禁用按钮，同disabled属性：禁用时显示禁用背景，启用时恢复平时的背景。
	 */
	public void setUMButtonEnable(boolean enable) {
		// Goes through the same disabled attribute a description would use: enable true becomes
		// "false".
		mControl.setProperty(UMAttributeHelper.DISABLED, enable ? "false" : "true");
	}

	/**
	 * 恢复平时的背景和文字颜色：background-image，没有时background，都没有时主题的按钮背景。
	 */
	public void resetBackground() {
		UMAttributeSet attrs = mControl.getAttributes();
		String image = attrs.get(UMAttributeHelper.BACKGROUND_IMAGE);
		String color = attrs.get(UMAttributeHelper.BACKGROUND);
		// Precedence is background-image, then background, then the captured theme drawable; an
		// empty string counts as unset.
		if (!TextUtils.isEmpty(image)) {
			UMAttributeHelper.setProperty(this, UMAttributeHelper.BACKGROUND_IMAGE, image);
		} else if (!TextUtils.isEmpty(color)) {
			UMAttributeHelper.setProperty(this, UMAttributeHelper.BACKGROUND, color);
		} else {
			setBackgroundDrawable(mDefaultBackground);
		}
		String fontColor = attrs.get(UMAttributeHelper.FONT_COLOR);
		// Text colour is only touched when font-pressed-color exists, since only then did
		// showPressed change it. A declared font-color wins; otherwise the colours saved at press
		// time are put back.
		if (!TextUtils.isEmpty(attrs.get(FONT_PRESSED_COLOR)) && !TextUtils.isEmpty(fontColor)) {
			setTextColor(UMAttributeHelper.getColor(fontColor));
		} else if (!TextUtils.isEmpty(attrs.get(FONT_PRESSED_COLOR)) && mDefaultTextColor != null) {
			setTextColor(mDefaultTextColor);
		}
	}

	/**
	 * 按下时的背景和文字颜色
	 */
	private void showPressed() {
		UMAttributeSet attrs = mControl.getAttributes();
		String image = attrs.get(PRESSED_IMAGE);
		String color = attrs.get(PRESSED_COLOR);
		if (!TextUtils.isEmpty(image)) {
			// If the bitmap cannot be loaded, the current background stays and pressed-color is
			// not tried.
			Bitmap bitmap = BitmapUtil.getBitmap(image, getContext());
			if (bitmap != null) {
				setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
		} else if (!TextUtils.isEmpty(color)) {
			setBackgroundDrawable(new ColorDrawable(UMAttributeHelper.getColor(color)));
		}
		String fontColor = attrs.get(FONT_PRESSED_COLOR);
		if (!TextUtils.isEmpty(fontColor)) {
			// The current colours are saved on every press, before they are replaced, so release
			// can restore them when no font-color is declared.
			mDefaultTextColor = getTextColors();
			setTextColor(UMAttributeHelper.getColor(fontColor));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled button gets no pressed look, but the event still reaches super.
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				showPressed();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				UMAttributeSet attrs = mControl.getAttributes();
				// Buttons without any pressed attribute keep whatever background they have on
				// release, because nothing changed on press.
				if (attrs.containsKey(PRESSED_IMAGE) || attrs.containsKey(PRESSED_COLOR)
						|| attrs.containsKey(FONT_PRESSED_COLOR)) {
					resetBackground();
				}
				break;
			default:
				break;
			}
		}
		// Always handed to super so that normal click handling, including the onclick event, still
		// runs.
		return super.onTouchEvent(event);
	}
}
