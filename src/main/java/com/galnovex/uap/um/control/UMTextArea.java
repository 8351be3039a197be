/*
 * A multi-line version of UMEditText. The constructor turns off single-line mode and horizontal
 * scrolling and anchors text at the top left. setProperty handles value and text, maxlength and
 * readonly itself, and passes every other key to UMEditText.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;

import com.galnovex.uap.um.base.UMEditText;

/**
 * 多行文本输入框（textarea）：自动换行，文字从左上角开始。value、maxlength、readonly由它处理，
 * 其余属性同UMEditText。
 */
public class UMTextArea extends UMEditText {

	public UMTextArea(Context context) {
		super(context);
		// Wrapping needs both single-line mode and horizontal scrolling off; the MULTI_LINE input
		// flag lets the keyboard enter line breaks.
		setSingleLine(false);
		setHorizontallyScrolling(false);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		setGravity(Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("value") || name.equalsIgnoreCase("text")) {
			setText(value);
			// 光标放到文字末尾
			CharSequence c = getText();
			if (c instanceof Spannable) {
				// The selection is only set when the text is Spannable, since Selection works on
				// spans.
				Selection.setSelection((Spannable) c, c.length());
			}
			return;
		}
		if (name.equalsIgnoreCase("maxlength")) {
			// The value is trimmed before parsing; a non-numeric value throws
			// NumberFormatException out of setProperty.
			setMaxLength(Integer.parseInt(value.trim()));
			return;
		}
		if (name.equalsIgnoreCase("readonly")) {
			// Case-insensitive "true" disables the view. Any other value, including "false",
			// enables it again.
			setEnabled(!value.equalsIgnoreCase("true"));
			return;
		}
		super.setProperty(name, value);
	}
}
