/*
 * A service callback that saves the result's "apps" value to the private file ssoapps.json,
 * overwriting any earlier content, then shows a sync toast. A missing "apps" writes "[]". A null
 * result is routed to error under code "99". Any exception while opening or writing the file shows
 * the sync-error toast instead.
 */
package com.galnovex.uap.setting;

import android.content.Context;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.SimpleServiceCallback;
import com.galnovex.uap.um.util.ResourceUtil;

import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class UpdateSSOApps extends SimpleServiceCallback
{
	public static final String SSOAPPS_FILE = "ssoapps.json";

	public UpdateSSOApps(UMActivity activity,UMEventArgs peEventArgs)
	{
		super(activity,peEventArgs);
	}

	@Override
	public void error(String psCode, String psMessage)
	{
		if (Common.isEmpty(psMessage))
			super.error("UpdateErr", getActivity().getString(
					ResourceUtil.getStringId(getActivity(),"error_msg")));
		else
			super.error(psCode, psMessage);
	}

	@Override
	public void execute(JSONObject poResult)
	{
		UMActivity act = getActivity();
		try
		{
			// Checked before openFileOutput so that a null result never truncates the existing
			// file.
			if (poResult == null)
			{
				error("99", "result is null");
				return;
			}
			FileOutputStream fos = act.openFileOutput(SSOAPPS_FILE,
					Context.MODE_PRIVATE);
			// optString returns the string form of whatever value is stored, so a JSON array is
			// written as its text.
			String apps = poResult.optString("apps", "[]");
			fos.write(apps.getBytes(Charset.forName("UTF-8")));
			fos.close();

			Toast.makeText(act,
					act.getResources().getString(R.string.sync),Toast.LENGTH_SHORT)
					.show();
		}
		catch (Exception e)
		{			
			Toast.makeText(act,
					act.getResources().getString(R.string.syncerr), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
