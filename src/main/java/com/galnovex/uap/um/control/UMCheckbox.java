/*
 * Checkbox control that hides the platform check mark and instead shows optional per-state
 * background images. It exposes its state through string properties and a data binder. A listener
 * installed at construction handles every check change: it refreshes the background, pushes "true"
 * or "false" to an auto-collecting binder, and fires onchange through mControl unless
 * isInvokeOnChangeEvent is false. setProperty("checked", ...) clears that flag around its own
 * setChecked call, so programmatic changes update the view and binder but raise no event.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.BindInfo;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMCheckBoxBinder;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

/**
 * 自定义check box 控件
 */
public class UMCheckbox extends CheckBox implements UMControl,IBindingAble {

    public UMCheckbox(Context context) {
        super(context);
        // Field initializers, mControl among them, run before this body, so the listener installed
        // here can use mControl.
        initView();
        setFocusable(false);
    }

    /**
     * unchecked时的图片
     */
    private Drawable mImageNormal = null;
    /**
     * checked时的图片
     */
    private Drawable mImageSelected = null;
    // view properties
    protected ThirdControl mControl = new ThirdControl(this);
    // whether trigger onChange event when setChecked invoked
    public boolean isInvokeOnChangeEvent = true;
    private void initView() {
        updateDefaultStatus();
        setDefaultListener();
    }

    /**
     * 设置默认的当checkbox选中的消息处理
     */
    private void setDefaultListener() {
        // Replaces any earlier listener. A listener set later through setOnCheckedChangeListener
        // would drop this background, binder and event handling.
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                updateCheckBoxStatus();
                collectData(isChecked);
                // False only while setProperty("checked", ...) runs, so only user-driven changes
                // reach onchange.
                if(UMCheckbox.this.isInvokeOnChangeEvent){
                	mControl.onEvent("onchange", UMCheckbox.this, null);
                }
            }
        });
    }

    private void updateDefaultStatus() {
            // A transparent drawable as the button hides the default check mark. The checked state
            // is then visible only through the background images.
            this.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * 根据Checkbox选中状态更新界面显示
     */
    private void updateCheckBoxStatus() {
        // A missing image falls back to the transparent button. For example, with only
        // check-on-image set, checked shows that image and unchecked clears the background so the
        // checked image does not linger.
        if (this.isChecked()) {
            if (mImageSelected == null) {
                updateDefaultStatus();
            } else {
                this.setBackgroundDrawable(mImageSelected);
            }
        } else {
            if ((mImageNormal == null)) {
                updateDefaultStatus();
                if (mImageSelected != null) {
                    this.setBackgroundDrawable(null);
                }
            } else {
                this.setBackgroundDrawable(mImageNormal);
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(
            OnCheckedChangeListener onCheckedChangeListener) {
        super.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setUMCheckboxReadOnly(boolean readOnly) {
        // Read-only is expressed as disabled, so the readonly and disabled properties share one
        // enabled flag and the last one set wins.
        this.setEnabled(!readOnly);
    }

    @Override
    public void setProperty(String pName, String pValue) {
        if (pName.equalsIgnoreCase("checked")) {
    		isInvokeOnChangeEvent = false;
            // Text "checked" or "true", in any case, checks the box; anything else unchecks it.
            super.setChecked(pValue.equalsIgnoreCase("checked") || pValue.equalsIgnoreCase("true"));
            // Called directly because the listener runs only when the state actually changes; this
            // way the binder receives the value either way.
            collectData(this.isChecked());
    		isInvokeOnChangeEvent = true;
        } else if (pName.equalsIgnoreCase("readonly")){
        	// readonly is true only for "true", while disabled below is true only for "disabled".
        	boolean readOnly = "true".equalsIgnoreCase(pValue);
        	setUMCheckboxReadOnly(readOnly);
        } else if (pName.equalsIgnoreCase("disabled")){
            boolean disable = "disabled".equalsIgnoreCase(pValue);
            setUMCheckboxReadOnly(disable);
        } else if (pName.equalsIgnoreCase("check-on-image")) {
            // The image applies at once to the current state through updateCheckBoxStatus.
            mImageSelected = new BitmapDrawable(
                    BitmapUtil.getBitmap(pValue, getContext()));
            if (mImageSelected != null)
                updateCheckBoxStatus();
        } else if (pName.equalsIgnoreCase("check-off-image")) {
            mImageNormal = new BitmapDrawable(
                    BitmapUtil.getBitmap(pValue, getContext()));
            if (mImageNormal != null)
                updateCheckBoxStatus();
        } else {
        	mControl.setProperty(pName, pValue);
        }
    }
    /**
     * 收集用户输入的值
     */
    private void collectData(boolean checked){
    	// Data reaches the binder only when one exists and it auto-collects; the value is the text
    	// "true" or "false".
    	com.galnovex.uap.um.binder.IBinder binder = getBinder();
    	if (binder != null && binder.isAutoCollect()) {
			binder.dataCollect(new StringBuilder().append(checked).toString());
		}
    }
    @Override
    public void setProperty(UMAttributeSet set) {
    	// A bindfield creates the binder if needed and wires it to this control and to the
    	// context. getContext() must be an IUMContextAccessor, or the cast throws
    	// ClassCastException. All attributes still go to mControl afterwards.
    	if( set.containsKey("bindfield") ) {
    		com.galnovex.uap.um.binder.IBinder binder = getBinder(true);
					
			binder.setBindInfo(new BindInfo(set.get("bindfield")));
			binder.setControl(this);
			binder.setDataSource((IUMContextAccessor)getContext());
		}
    	mControl.setProperty(set);
    }

    @Override
    public void setEvent(String pName, OnEventListener pListener) {
    	mControl.setEvent(pName,pListener);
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
    public String getProperty(String pName) {
        // readonly and disabled are both read from isEnabled, so they always report the same
        // value.
        if (pName.equalsIgnoreCase("checked")) {
            return this.isChecked() ? "true" : "false";
        } else if (pName.equalsIgnoreCase("readonly")) {
            return this.isEnabled() ? "false" : "true";
        } else if (pName.equalsIgnoreCase("disabled")) {
            return this.isEnabled() ? "false" : "true";
        }else if (pName.equalsIgnoreCase("type")) {
            return "checkbox";
        } else {
        	return mControl.getProperty(pName);
        }
    }

    @Override
    public com.galnovex.uap.um.binder.IBinder getBinder(boolean create) {
        // Looks up a UMCheckBoxBinder through mControl; create decides whether a missing one is
        // made.
        return mControl.getBinder(this, UMCheckBoxBinder.class, create);
    }

    @Override
    public com.galnovex.uap.um.binder.IBinder getBinder() {
        return mControl.getBinder(this, UMCheckBoxBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }

	@Override
	public String getAllProperty() {
		// Returns mControl's text form of its attributes.
		return mControl.toString();
	}
}
