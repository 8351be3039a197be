/*
 * A button that holds a phone number, taken from setPhoneNum or the "content" property. Once init
 * has run, a click opens a two-item dialog that either places a call or opens an SMS to that
 * number, but only if a SIM is present. Events and binders go through ThirdControl. Attributes go
 * to the UMButton parent and are not passed to mControl here.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTelephoneBinder;
import com.galnovex.uap.um.third.ThirdControl;

public class UMTelephone extends UMButton implements UMControl,IBindingAble {
	int halign;
	int valign;
	private UMAlertDialog umDialog = null;
	private Context mContext = null;
	/**
	 * When this is null or empty, both dialog actions do nothing.
	 */
	private String phoneNum = null;
    protected ThirdControl mControl = new ThirdControl(this);


	public UMTelephone(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public UMTelephone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UMTelephone(Context context) {
		super(context);
		// This constructor and the inflation constructor set mContext, and the click dialog, the SIM check and
		// startActivity all use it.
		this.mContext = context;
	}

	public void setPhoneNum(String s) {
		this.phoneNum = s;
	}

	public String getPhoneNum() {
		return this.phoneNum;
	}


	@Override
	public void setEvent(String event, OnEventListener listener) {
		mControl.setEvent(event, listener);
	}

    @Override
    public void init() {
        mControl.init();
		// The click handler is installed only here, so the dialog does not open on click until
		// init has run.
		showPhoneDialog() ;
    }

    @Override
    public void setup() {
        mControl.setup();
    }


    @Override
	public void setProperty(String attr, String value) {
		// The parent handles the common button attributes first. "content" and "disabled" then get
		// extra handling here.
		super.setProperty(attr, value) ;
		if(attr.equals("content"))
		{
			this.phoneNum = new String(value) ;

		}


		if(attr.equals("disabled")){
			// Only the exact value "disabled" disables the button; any other value enables it.
			if(value.equals("disabled"))
			{
				setUMButtonEnable(false) ;
			}
			else
			{
				setUMButtonEnable(true) ;
			}
		}

	}

	@Override
	public void setProperty(UMAttributeSet prop) {
		super.setProperty(prop);
	}

	//弹出拨打界面
	public void showPhoneDialog() {

		// Replaces any earlier click listener. A new dialog is built on every click.
		this.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				umDialog = new UMAlertDialog(mContext) ;
				String[] str = {"打电话", "发短信"};
				umDialog.addUMAlertDialogItems(str, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						//取sim卡信息
						int simState=((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
						if(TelephonyManager.SIM_STATE_ABSENT == simState){
							Toast.makeText(mContext, "请确认sim卡是否插入或者sim卡暂时不可用！", Toast.LENGTH_SHORT).show();
						}else{
							// "which" is the index into str: 0 is the first item and 1 is the
							// second.
							switch (which)
						     {
						     case 0:
						    	 //使用Intent来调用拨号程序
						    	 if(phoneNum!=null&&phoneNum.length()>0){
						    		Intent dialIntent = new Intent();
						    		// ACTION_CALL places the call directly instead of opening the
						    		// dialer, and Android needs the CALL_PHONE permission for it.
						    		// A number of 12345 becomes the URI "tel:12345".
						    		dialIntent.setAction(Intent.ACTION_CALL);
						    		dialIntent.setData(Uri.parse("tel:"+phoneNum));
						    		mContext.startActivity(dialIntent);
						    	 }
						        break;
						     case 1:
						    	 //使用Intent来调用发短信程序
						    	 if(phoneNum!=null&&phoneNum.length()>0){
						    		Intent messageIntent = new Intent();
						    		// ACTION_SENDTO with an "smsto:" URI opens a messaging app
						    		// addressed to the number.
						    		messageIntent.setAction(Intent.ACTION_SENDTO);
						    		messageIntent.setData(Uri.parse("smsto:"+phoneNum));
						    		mContext.startActivity(messageIntent);
						    	 }


						        break;



						      default:
						    	 break;
						     }
						}


				     }
				});
				umDialog.create() ;
				umDialog.show();
			}
		});
	}

    @Override
    public IBinder getBinder(boolean process) {
        return mControl.getBinder(this, UMTelephoneBinder.class, process);
    }

    @Override
    public IBinder getBinder() {
        return mControl.getBinder(this, UMTelephoneBinder.class);
    }

    @Override
    public void setBinder(IBinder binder) {
        mControl.setBinder(binder);
    }



}
