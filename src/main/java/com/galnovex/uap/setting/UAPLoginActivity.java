/*
 * Shows a screen that either edits the stored login credentials or logs in to the portal, chosen
 * by the boolean "login" intent extra. onCreate builds one of two interfaces, and both wire the
 * login button to loginListener. That listener checks the user name, writes the credentials with
 * an empty token to the settings content provider, and calls the service with a UAPToken callback,
 * which stores the returned token and finishes this activity. The progress dialog is shown on each
 * click and dismissed here only when the click fails early.
 */
package com.galnovex.uap.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.db.R;
import com.galnovex.uap.home.UAPHomeApplication;
import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.runtime.UMService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为MA登录用户配置界面处理类。
 */
public class UAPLoginActivity extends UMWindowActivity
{
	/**
	 * Fallback values put in the fields when the user provider returns no row.
	 */
	private static final String defUser = "psn000001";
	private static final String defPwd = "YOUR_PASSWORD";

	@Override
	public void onInit(Bundle savedInstanceState)
	{

	}

	@Override
	public void onAfterInit()
	{

	}

	private UMProgressDialog progressDlg;
	/**
	 * Set once in onCreate. It selects which interface is built and is passed to UAPToken, which
	 * uses it to pick the result code it finishes with.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A missing extra gives false, so the settings variant is the default.
		isLogin = getIntent().getBooleanExtra("login", false);

		//addActivity到共通管理器。
		UAPHomeApplication.getInstance().addActivity(this);

		setContentView(R.layout.uaplogin);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		findViewById(R.id.btnCancel).setOnClickListener(cancelListener);

		// Created before either interface is built because loginListener shows it on every click.
		progressDlg = new UMProgressDialog(this);
		progressDlg.setProperty("value",
				getResString("loadingData"));

		if (isLogin)
			buildLoginInterface(savedInstanceState);
		else
			buildUserSettingInterface();
	}

	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			setResult(RESULT_CANCELED);
			finish();
		}

	};

	/**
	 * Fills the fields from the first provider row, with column 0 as the user and column 1 as the
	 * password. An empty cursor falls back to defUser and defPwd.
	 */
	private void buildUserSettingInterface()
	{
		Cursor c = getContentResolver().query(SettingCommon.URI_USER, null,
				null, null, null);
		EditText txtUser = (EditText) this.findViewById(R.id.txtUser);
		EditText txtPwd = (EditText) this.findViewById(R.id.txtPwd);
		if (c.moveToFirst())
		{
			txtUser.setText(c.getString(0));
			txtPwd.setText(c.getString(1));
		}
		else
		{
			txtUser.setText(defUser);
			txtPwd.setText(defPwd);
		}
		findViewById(R.id.btnLogin).setOnClickListener(loginListener);
	}

	/**
	 * Only changes the title and wires the login button, so the fields keep whatever the layout
	 * gives them.
	 */
	private void buildLoginInterface(Bundle savedInstanceState)
	{
		TextView tv = (TextView) this.findViewById(R.id.txttitle);
		tv.setText("登录UAP门户");
		findViewById(R.id.btnLogin).setOnClickListener(loginListener);
	}

	private OnClickListener loginListener = new OnClickListener() {

		@Override
		public void onClick(View v)
		{
			final UMActivity act = (UMActivity) UAPLoginActivity.this;

			progressDlg.show();
			EditText txt = (EditText) act.findViewById(R.id.txtUser);
			String user = txt.getText().toString();
			// An empty name stops before anything is written or sent. The dialog shown above must
			// be dismissed on this path.
			if (Common.isEmpty(user))
			{
				progressDlg.dismiss();
				act.showMessage("用户名不能为空");
				return;
			}
			txt = (EditText) act.findViewById(R.id.txtPwd);
			String pass = txt.getText().toString();

			// The token is cleared until the callback stores the server's one. The update touches
			// only rows whose user column equals the typed name, so a new name writes nothing
			// here.
			ContentValues cv = new ContentValues();
			cv.put("user", user);
			cv.put("passwd", pass);
			cv.put("token", "");

			act.getContentResolver().update(SettingCommon.URI_USER, cv,
					"user=?", new String[] { user });

			JSONObject params = new JSONObject();
			try
			{
				params.put("user", user);
				params.put("pass", pass);
			}
			catch (JSONException e)
			{
				// On this path, as with an empty name, the dialog is dismissed before returning.
				progressDlg.dismiss();
				act.showMessage(e.getMessage());
				return;
			}

			//调用服务
			UMEventArgs args = new UMEventArgs(UAPLoginActivity.this);
			args.put("viewid", "com.galnovex.ma.controller.CustomerController");
			args.put("action", "load");
			args.put("params", params.toString());
			// The callback gets the same args, credentials and isLogin. On a non-empty
			// "massotoken" it saves them and finishes this activity.
			args.put("callback_object", new UAPToken(UAPLoginActivity.this,
					args, user, pass, isLogin));
			args.put("accessurl", "umserver/SSOLogin/");
			args.put("tp", "none");

			UMService.callAction(args);

		}
	};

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
