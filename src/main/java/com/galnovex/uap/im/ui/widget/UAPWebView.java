package com.galnovex.uap.im.ui.widget;

import android.content.Context;

import com.galnovex.uap.um.control.UMWebView;

/** The web view of the web apps and shared links: the runtime's web control, built in code. */
public class UAPWebView extends UMWebView {

	/**
	 * Only the code constructor exists, so this view cannot be inflated from XML.
	 */
	public UAPWebView(Context context) {
		super(context);
	}
}
