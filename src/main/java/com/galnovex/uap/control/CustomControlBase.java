/*
 * Builds a fixed popup layout in code: a wrap-sized root vertical layout holding a 300x200dp panel
 * that contains a "hello world" label and a "close" button. The constructor calls onInit, which
 * adds getRootView; getRootView in turn calls getWwwView. Each builder creates a control with
 * ThirdControl.createControl and a fixed id, calls setup, then adds it to its parent. All four
 * view fields are therefore assigned while the object is being constructed.
 */
package com.galnovex.uap.control;

import android.view.View;

import com.galnovex.uap.um.base.UMDslConfigure;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMLabel;
import com.galnovex.uap.um.control.UMPopupWindow;
import com.galnovex.uap.um.control.XVerticalLayout;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

public abstract class CustomControlBase extends UMPopupWindow{

	/**
	 * Fixed ids handed to ThirdControl.createControl, one per control built below.
	 */
	protected static final int ID_ROOT = 673509263;
	protected static final int ID_WWW = 659643617;
	protected static final int ID_MESSAGE_LABEL = 2144367123;
	protected static final int ID_CLOSE = 1821986273;
	
	protected XVerticalLayout root = null;
	protected XVerticalLayout www = null;
	protected UMLabel messageLabel = null;
	protected UMButton close = null;
	
	
	public CustomControlBase(UMActivity uMContext) {
		super(uMContext);
		// Because onInit runs inside the constructor, a subclass override of onInit runs before
		// that subclass's own field initializers.
		this.onInit(uMContext);
	}

	
	
	/**
	 * Empty hook; nothing in this class calls it.
	 */
	public void onLoad(UMActivity context){	
	}
	
	public void onInit(UMActivity context){
	  // The same activity is passed as both context and binding group, which compiles only because
	  // UMActivity is an IBinderGroup.
	  this.addView(this.getRootView(context, context, new UMDslConfigure()));		
	}
	
	protected View getWwwView(UMActivity context, IBinderGroup binding, UMDslConfigure dsl){
		 //面板
		this.www = (XVerticalLayout) ThirdControl.createControl(new XVerticalLayout(context), ID_WWW,new String[]{"height","200dp","width","300dp","layout-type","linear"});
		this.www.setup();
		//messageLabel
		this.messageLabel = (UMLabel) ThirdControl.createControl(new UMLabel(context), ID_MESSAGE_LABEL,new String[]{"content","hello world","height","130dp","width","fill","align","center","layout-type","linear"});
		this.messageLabel.setup();
		this.www.addView(this.messageLabel);
		//关闭按钮
		this.close = (UMButton) ThirdControl.createControl(new UMButton(context), ID_CLOSE,new String[]{"height","70dp","width","fill","align","center","layout-type","linear","value","close"});
		this.close.setup();
		this.www.addView(this.close);
		return this.www;
	}

	protected View getRootView(UMActivity context, IBinderGroup binding, UMDslConfigure dsl){
		 // Wrap sizing lets the root take the panel's 300x200dp size.
		 this.root = (XVerticalLayout) ThirdControl.createControl(new XVerticalLayout(context), ID_ROOT,new String[]{"height","wrap","width","wrap","layout-type","linear"});
		this.root.setup();
		//创建popupwindow
		this.root.addView(this.getWwwView(context, binding, dsl));
		return this.root;
		
	}

}
