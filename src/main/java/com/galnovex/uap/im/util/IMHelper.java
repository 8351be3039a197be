package com.galnovex.uap.im.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.galnovex.sns.im.util.JUMPHelper;

/**
 * The chat screens' helpers: the IM's id forms (isOwn, isSystemChat, ... from JUMPHelper), the
 * clipboard, and full-width characters made half-width.
 */
public class IMHelper extends JUMPHelper {

	/** Puts the text on the clipboard. */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** The text with its full-width characters (the ideographic space and U+FF01..U+FF5E) made half-width. */
	public static String ToDBC(String input) {
		// Null in gives null out.
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space becomes an ASCII space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// Full-width forms sit 0xFEE0 above ASCII: U+FF21 'Ａ' minus 0xFEE0 is U+0041 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
