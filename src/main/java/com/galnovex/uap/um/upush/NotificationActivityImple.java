/*
 * Shows one pushed message as a single padded text view, filled from the launching intent's
 * extras; the window title stays as it was when no title was sent.
 */
package com.galnovex.uap.um.upush;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 点击通知栏推送消息后打开的界面：显示消息的标题和内容（intent 附加数据 title、content）。
 */
public class NotificationActivityImple extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		if (title != null)
			setTitle(title);
		TextView text = new TextView(this);
		// Sixteen density-independent pixels in pixels, for example 32 px at density 2.0.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		text.setText(content == null ? "" : content);
		setContentView(text);
	}
}
