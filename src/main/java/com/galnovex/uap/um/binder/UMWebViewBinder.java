package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMWebView;
import com.galnovex.uap.um.core.IUMContextAccessor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UMWebViewBinder extends UMBinder {
	
	// 构造函数
	public UMWebViewBinder(IUMContextAccessor dataSource) {
		super(dataSource);		
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control == null)
			return;
		
		String value = (String) getValue().toString();
		if(control instanceof UMWebView){
			UMWebView webView = (UMWebView)control;
			String exValue = value;
			// Only values that start with "http" are URL-decoded, turning %xx escapes and '+' into
			// characters. For any other value, exValue keeps the bound value when it is passed to loadUrl.
			if(value.startsWith("http")){
				try {
					// Throughout, UTF-8 is the charset used to decode the escapes.
					exValue = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			webView.loadUrl(exValue);			
		}		
	}

	@Override
	public void dataCollect(String dataTrgtFlag) {

	}

}
