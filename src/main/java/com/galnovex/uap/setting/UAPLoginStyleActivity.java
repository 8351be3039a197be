/*
 * Lets the user pick one of three login styles, each saved through UAPHomeHelper.setLoginStyle
 * just before the screen closes. No-login saves at once. Lock login first opens
 * SetPasswordActivity and saves only when that screen returns result code 7878. Normal login is
 * refused until the stored settings hold both a server host and a user. The back button closes the
 * screen without saving anything.
 */
package com.galnovex.uap.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.way.locus.SetPasswordActivity;
import com.galnovex.uap.db.R;
import com.galnovex.uap.home.UAPHomeApplication;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.SettingHelper;
import com.galnovex.uap.um.service.SettingInfo;
import com.galnovex.uap.util.UAPHomeHelper;

/**
 * 此类为MA配置界面处理类。
 */

public class UAPLoginStyleActivity extends UMActivity
{
	@Override
	public void onInit(Bundle savedInstanceState)
	{
        
	}

	@Override
	public void onAfterInit()
	{
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.uaploginstyle);
		
		//addActivity到共通管理器。
		UAPHomeApplication.getInstance().addActivity(this);

		((ImageView) findViewById(R.id.setting_back)).setOnClickListener(SettingBackListener);
		// Each style entry has its own listener, and each listener writes a different style
		// string.
		findViewById(R.id.nologin).setOnClickListener(NoLoginListener);
		findViewById(R.id.locklogin).setOnClickListener(LockLoginListener);
		findViewById(R.id.normallogin).setOnClickListener(NormalLoginListener);
	}

    private OnClickListener SettingBackListener = new OnClickListener(){

		@Override
		public void onClick(View v)
		{
			UAPLoginStyleActivity.this.finish();
		}
    };
    
    private OnClickListener NoLoginListener = new OnClickListener(){

		@Override
		public void onClick(View v)
		{
			final UMActivity act = (UMActivity)UAPLoginStyleActivity.this;
			UAPHomeHelper.setLoginStyle(act,
					"nologin");
			act.finish();
		}
    };
    
    private OnClickListener LockLoginListener = new OnClickListener(){

		@Override
		public void onClick(View v)
		{
			final UMActivity act = (UMActivity)UAPLoginStyleActivity.this;
	
			Intent intent = new Intent(
					UAPLoginStyleActivity.this,
					SetPasswordActivity.class);
		    // The listener is registered before the activity is launched so the result reaches it.
		    // Request code 1717 is never checked; only the result code decides.
		    act.setOnUMActivityResultListener(new OnUMActivityResultListener(){

				@Override
				public void onUMActivityResult(UMActivity piActivity,
						int requestCode, int resultCode, Intent data)
				{
                    // Any other result code, including a cancel, leaves the style unchanged and
                    // keeps this screen open.
                    if(resultCode == 7878) {
                    	UAPHomeHelper.setLoginStyle(piActivity,
            					"locklogin");
                    	piActivity.finish();
                    }
				}});
		    act.startActivityForResult(intent, 1717);

		}
    };

    private OnClickListener NormalLoginListener = new OnClickListener(){

		@Override
		public void onClick(View v)
		{

			final UMActivity act = (UMActivity)UAPLoginStyleActivity.this;
			// Settings are read again on each click, so values configured since the screen opened
			// are seen.
			final SettingInfo _settingInfo = SettingHelper.getSetting(UAPLoginStyleActivity.this);
			
			//判断是否填写MA服务器地址
			if(Common.isEmpty(_settingInfo.getHost()))
			{
				act.showMessage("请先配置MA服务器地址");
				return;
			}
			
			//判断是否填写用户信息
			if(Common.isEmpty(_settingInfo.getUser()))
			{
				act.showMessage("请先配置用户信息");
				return;
			}

			// Reached only when both host and user are non-empty.
			UAPHomeHelper.setLoginStyle(act,
					"normallogin");
			act.finish();
		}
    };

	@Override
	public String getContextName() 
	{
		return null;
	}

	@Override
	public String getControllerName() 
	{
		return null;
	}

	@Override
	public String getNameSpace() 
	{
		return null;
	}
}
