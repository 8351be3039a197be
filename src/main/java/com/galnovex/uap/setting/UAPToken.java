/*
 * A login service callback. On success it reads "massotoken", saves the credentials to the
 * "UAPHomeConfigure" preferences, and writes user, password and token to the matching provider
 * row. Then it finishes the activity with a result code chosen by the login flag: SYNC_SSOAPPS in
 * settings mode, 7878 in login mode. An error without a message is replaced by the localized
 * "error_msg" string under code "LgnErr".
 */
package com.galnovex.uap.setting;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.service.SimpleServiceCallback;
import com.galnovex.uap.um.util.ResourceUtil;

import org.json.JSONObject;

public class UAPToken extends SimpleServiceCallback
{
	private String user = "";
	private String pass = "";

	private boolean login = false;

	/**
	 * Null unless the six-argument constructor was used. dissmiss tolerates null.
	 */
	UMProgressDialog progressDlg;

	protected static final int SYNC_SSOAPPS = 168168;

	public UAPToken(UMActivity piActivity)
	{
		super(piActivity);
	}

	public UAPToken(UMActivity piActivity, UMEventArgs peEventArgs,
			String user, String pass, boolean login)
	{
		super(piActivity, peEventArgs);
		this.user = user;
		this.pass = pass;
		this.login = login;
	}

	/**
	 * Static and never reset here. It is set after any non-empty token, even when the provider
	 * update matched no row.
	 */
	public static boolean ISLOGIN = false;
	
	public UAPToken(UMActivity piActivity, UMEventArgs peEventArgs,
			String user, String pass, boolean login, UMProgressDialog dialog)
	{
		super(piActivity, peEventArgs);
		this.user = user;
		this.pass = pass;
		this.login = login;
		this.progressDlg = dialog;
	}

	@Override
	public void error(String psCode, String psMessage)
	{
		dissmiss(progressDlg);
		if (Common.isEmpty(psMessage))
			super.error(
					"LgnErr",
					getActivity().getString(
							ResourceUtil.getStringId(getActivity(),
									"error_msg")));
		else
			super.error(psCode, psMessage);
	}

	@Override
	public void execute(JSONObject poResult)
	{
		dissmiss(progressDlg);

		String token = poResult.optString("massotoken");
		// A missing or empty token stops before anything is saved, and the activity stays open.
		if (Common.isEmpty(token))
		{
			getActivity().showMessage("登录UAP服务器失败");
			return;
		}

		SharedPreferences pref = getActivity().getSharedPreferences(
				"UAPHomeConfigure", Context.MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putString("user", user);
		edit.putString("pass", pass);
		edit.commit();

		ContentValues cv = new ContentValues();
		cv.put("user", user);
		cv.put("passwd", pass);
		cv.put("token", token);

		int cnt = getActivity().getContentResolver().update(
				SettingCommon.URI_USER, cv, "user=?",
				new String[] { user });
		// A count of zero means no row exists for this user. The activity is then not finished,
		// yet ISLOGIN is still set below.
		if (cnt > 0)
		{
			if (!login)
				syncApplicationInfo(cv);
			else
			{
				getActivity().setResult(7878);
				getActivity().finish();
			}
		}
		ISLOGIN = true;
	}

	private void dissmiss(UMProgressDialog progressDlg)
	{
		if (progressDlg != null)
			progressDlg.dismiss();
	}

	/**
	 * Finishes with SYNC_SSOAPPS so the activity that started this one can tell that settings mode
	 * succeeded.
	 */
	private void syncApplicationInfo(final ContentValues cv)
	{
		final UMActivity act = getActivity();
		act.setResult(SYNC_SSOAPPS);
		act.finish();
	}
}
