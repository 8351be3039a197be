/*
 * Raises a text box's input event after each edit, with the text before and after.
 * beforeTextChanged saves the old text, and afterTextChanged builds args bound to the hosting
 * UMActivity and sends them to the text box's control.
 */
package com.galnovex.uap.um.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.galnovex.uap.um.core.UMActivity;

/**
 * 文本框的输入监听：文字每次改变后触发文本框的oninput事件，参数为oldvalue和newvalue。
 * 静态开关isopen（UMTextbox的ischange属性）为false时不触发，对所有文本框生效。
 */
public class UMEditTextWatcher implements TextWatcher {
	public static boolean isopen = true;

	private UMEditText mEditText;
	private String mBefore = "";

	public UMEditTextWatcher(UMEditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mBefore = s.toString();
	}

	/** 改变中的文字不单独处理，事件在afterTextChanged中触发 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!isopen) {
			return;
		}
		Context context = mEditText.getContext();
		// The args get a null activity when the text box's context is not itself a UMActivity.
		UMEventArgs args = UMEventArgs.obtain(context instanceof UMActivity ? (UMActivity) context : null);
		args.put("oldvalue", mBefore);
		args.put("newvalue", s.toString());
		mEditText.mControl.onEvent(UMEditText.ONWATCHER, mEditText, args);
	}
}
