/*
 * A service callback that reports an outcome as a short toast on the activity given at
 * construction. On success it shows the result's "msg", and on error it shows the message after
 * the base class has handled the error. The getEventArgs, getActivity and syncContext overrides
 * only delegate to the base class.
 */
package com.galnovex.uap.setting;

import android.content.Context;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.SimpleServiceCallback;

import org.json.JSONObject;

public class UAPSettingCallBack extends SimpleServiceCallback
{
	Context ac;
	public UAPSettingCallBack(UMActivity piActivity, UMEventArgs peEventArgs)
	{
		super(piActivity);
		this.ac = piActivity;
	}

	@Override
	public UMEventArgs getEventArgs()
	{
		return super.getEventArgs();
	}

	@Override
	public UMActivity getActivity()
	{
		return super.getActivity();
	}

	@Override
	protected void syncContext(JSONObject poResult, UMActivity piActivity,
			String psScopeName, boolean pbAddContext)
	{
		super.syncContext(poResult, piActivity, psScopeName, pbAddContext);
	}

	@Override
	public void execute(JSONObject poResult)
	{
		// optString returns an empty string when "msg" is absent, so the toast is then blank.
		Toast.makeText(ac, poResult.optString("msg"), Toast.LENGTH_SHORT)
				.show();		
	}

	@Override
	public void error(String psCode, String psMessage)
	{
		super.error(psCode, psMessage);
		Toast.makeText(ac, psMessage, Toast.LENGTH_SHORT).show();
	}
}
