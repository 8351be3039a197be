/*
 * Builds a message dialog entirely in code: a white vertical layout with an optional title,
 * message and caller-supplied view, then an optional right-aligned button row. style and the
 * cancel listener decide whether there are no buttons, OK only, or Cancel and OK. Each button
 * calls its listener with the matching BUTTON_ constant, then dismisses. setAnim can be called
 * afterwards to pick a window animation by style name.
 */
package com.galnovex.uap.um.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.util.ResourceUtil;

/**
 * 消息对话框：标题（为空时不显示）、消息、可选的内容视图和按钮行，视图在代码中建立。
 * 按钮由style决定：105没有按钮（点对话框外关闭）；4、103、104或给了取消监听器时有确定和取消；
 * 其他为只有确定。点按钮先调用对应的监听器（BUTTON_POSITIVE或BUTTON_NEGATIVE），再关闭对话框。
 * 确定、取消按钮的视图ID为android.R.id.button1、button2。
 */
public class UMShowMessageDialog extends Dialog {
	/** 无按钮（UMView.openDialog的普通样式） */
	private static final int STYLE_NO_BUTTON = 105;

	private static final String DEFAULT_OK = "确定";
	private static final String DEFAULT_CANCEL = "取消";

	public UMShowMessageDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener noListener, int style) {
		// The short form has no args, default button titles and no content view.
		this(context, title, message, null, null, null, okListener, noListener, null, style);
	}

	/**
	 * @param args 发起对话框的服务参数，对话框本身不读取
	 * @param okTitle 确定按钮的文字，null为“确定”
	 * @param cancelTitle 取消按钮的文字，null为“取消”
	 * @param content 放在消息下面的视图（如输入框），可为null
	 */
	public UMShowMessageDialog(Context context, String title, String message, UMEventArgs args,
			String okTitle, String cancelTitle, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener noListener, View content, int style) {
		super(context);
		// Must be requested before setContentView below; the built-in title bar is dropped because
		// the title is drawn as a TextView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Padding scales with screen density; the bottom is half the other sides because the
		// button row sits there.
		int padding = dp(16);
		root.setPadding(padding, padding, padding, dp(8));

		if (!TextUtils.isEmpty(title)) {
			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setTextColor(Color.BLACK);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvTitle.setPadding(0, 0, 0, dp(8));
			root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (!TextUtils.isEmpty(message)) {
			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			tvMessage.setTextColor(Color.DKGRAY);
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tvMessage.setPadding(0, 0, 0, dp(8));
			root.addView(tvMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (content != null) {
			// A view can have only one parent, so it is detached first; otherwise addView throws
			// IllegalStateException.
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		if (style != STYLE_NO_BUTTON) {
			LinearLayout buttons = new LinearLayout(context);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			buttons.setGravity(Gravity.RIGHT);
			// Cancel appears for styles 4, 103 and 104, or for any style once a cancel listener is
			// given. For example, style 1 with a non-null noListener still gets Cancel and OK.
			boolean withCancel = style == 4 || style == 103 || style == 104 || noListener != null;
			if (withCancel) {
				// Cancel is added first so it sits left of OK. Weight 1 with width 0 gives the two
				// buttons equal width.
				buttons.addView(createButton(context, android.R.id.button2,
						cancelTitle == null ? DEFAULT_CANCEL : cancelTitle, noListener, BUTTON_NEGATIVE),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			buttons.addView(createButton(context, android.R.id.button1,
					okTitle == null ? DEFAULT_OK : okTitle, okListener, BUTTON_POSITIVE),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			// With no buttons, a touch outside the window is what closes the dialog.
			setCanceledOnTouchOutside(true);
		}

		setContentView(root);
	}

	/**
	 * 窗口动画：name为窗口动画样式（style资源）的名字，如topToBottom、leftToRight；资源不存在时不设置。
	 */
	public void setAnim(String name) {
		// Only a positive id is applied. getWindow is checked for null before use.
		int styleId = ResourceUtil.getStyleId(getContext(), name);
		if (styleId > 0 && getWindow() != null) {
			getWindow().setWindowAnimations(styleId);
		}
	}

	private Button createButton(Context context, int id, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		Button button = new Button(context);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener gets this dialog and which (BUTTON_POSITIVE or
					// BUTTON_NEGATIVE), so one listener can serve both buttons.
					listener.onClick(UMShowMessageDialog.this, which);
				}
				// Dismisses even when no listener was given, so every button closes the dialog.
				dismiss();
			}
		});
		return button;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel. At density 1.5, dp(16) = 16 × 1.5 + 0.5 = 24.5, which
		// truncates to 24.
		return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
