/*
 * Lets a user sign in with a user name and password from a background thread and, on a reply
 * carrying a token, stores the credentials and closes. onCreate fills the fields from the
 * "UAPHomeConfigure" preferences, builds a device id, shows the saved auto-login flag, and wires
 * save to login and the settings link to MAConfigActivity. login first copies host and port into
 * the settings provider, then sends the request; its callback reads the "data" object and either
 * shows the server message or saves user, password and token. One progress dialog is shown by
 * login and dismissed on any reply, error or key press.
 */
package com.galnovex.uap.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.control.UMSwitch;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.util.UAPHomeHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class MALoginActivity extends UMWindowActivity {

	private UMSharedPreferences umShared;
	
	private Context mContext;
	
	private Drawable mClearDrawable;
	
	private String deviceid;
	
	SharedPreferences sp;
	
	private UMProgressDialog progressDlg;

	/**
	 * Every key press, back included, hides the progress dialog before the default key handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (progressDlg != null) progressDlg.dismiss();
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ULog.logLC("onCreate", this);
		super.onCreate(savedInstanceState);

		ApplicationContext.getCurrent(this);
		this.setContentView(R.layout.malogin);
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;

		umShared = new UMSharedPreferences(this);
		sp = getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);

		isAutoLogin = (UMSwitch)this.findViewById(R.id.swtIsHttps);
		setBtn = (TextView) this.findViewById(R.id.setBtn);
		
		progressDlg = new UMProgressDialog(this);
		progressDlg.setProperty("value", getResString("loadingData"));
		
		final EditText userNameEdit = (EditText) this
				.findViewById(R.id.txtUser);
		final EditText passwdEdit = (EditText) this.findViewById(R.id.txtPwd);
		
		// These keys are written by login after a token is received; with nothing saved the fields
		// start empty.
		userNameEdit.setText(sp.getString("user", ""));
		passwdEdit.setText(sp.getString("pass", ""));
		
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The id is the build serial followed by the telephony id, so serial "S1" and id "99" give
		// "S199".
		deviceid = tm.getDeviceId();
		if(Build.VERSION.SDK_INT > 8){ 
			deviceid = Build.SERIAL + deviceid;
	    }else{ 
			deviceid = Build.SERIAL + deviceid;
	    } 
		
		// Auto-login lives in separate preferences; only the exact value "auto" turns the switch
		// on, and any other value leaves it as laid out.
		SharedPreferences s = getSharedPreferences("umservice_configure",Context.MODE_PRIVATE);
		autoLogin = s.getString("AUTOLOGIN", "");
		if("auto".equals(autoLogin)){
			isAutoLogin.On();
		}
		
		View btnCancel = this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(SettingBackListener);
		
		cmdSave = (UMButton) this.findViewById(R.id.btnLogin);
		// Style settings are passed as alternating name and value strings.
		ThirdControl.createControl(cmdSave,
				new String[] { "halign", "center", "width", "fill",
						"font-pressed-color", "#ffffff", "pressed-color",
						"#f599a0", "margin-right", "12", "height", "46",
						"color", "#e50011", "layout-type", "linear",
						"background", "#f5f5f5", "font-size", "17", "value",
						"\u4FDD \u5B58", "margin-left", "12", "font-family",
						"default", "margin-top", "12", "valign", "center" });
		cmdSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login(false);
			}
		});
		
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MALoginActivity.this, MAConfigActivity.class);
				MALoginActivity.this.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Posts the toast to the UI thread, since callers run on the request thread or inside its
	 * callback.
	 */
	private void runThread(final String msg) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();	
			}
		});
	}
	
	/**
	 * A "data.code" of "1" runs login again and registers the stored user; "0" shows "data.msg",
	 * or a fixed text when no msg is present.
	 */
	@SuppressWarnings("unused")
	private void ex(String response , EnterpriseMobileManager eweb) throws Exception {
		JSONObject json = new JSONObject(response);
		Log.i("yyy1", "arg0 :" + response);
		
		if ("1".equals(json.getJSONObject("data").getString("code"))) {
			login(false);
			send(eweb);
			progressDlg.dismiss();

		}else if("0".equals(json.getJSONObject("data").getString("code"))){
			
			if (json.getJSONObject("data").has("msg")) {
				runThread(json.getJSONObject("data").getString("msg"));
			}else{
				runThread("emm 校验失败");
			}
		}
	}
	
	/**
	 * Registers the stored user and password with an empty third argument and a timeout of 60; the
	 * reply is ignored.
	 */
	private void send(EnterpriseMobileManager eweb) throws Exception {
		eweb.registerUserNone(umShared.getEMMUser(), umShared.getEMMPasswd(), "",
				60, new HttpCallback() {
					@Override
					public void execute(String result) {
					}
				});
	}
	
	public void login(final boolean isLoginNow) {
		
		// Fields are read again on each call, so edits made after onCreate are used.
		EditText userNameEdit = (EditText) findViewById(R.id.txtUser);
		final EditText passwdEdit = (EditText) findViewById(R.id.txtPwd);
		final String user = userNameEdit.getText().toString();
		final String pwd = passwdEdit.getText().toString();		
		// An empty user name stops before the dialog shows or any request is made; an empty
		// password is allowed.
		if (Common.isEmpty(user)) {
			showMessage("用户名不能为空");
			progressDlg.dismiss();
			return;
		}

		progressDlg.show();
		
		// Host and port from preferences go into the provider's host row, with ishttps fixed at
		// "0", before the request starts.
		ContentValues values = new ContentValues();
		values.put("host", UAPHomeHelper.getsharedString(sp, "host"));
		values.put("port", UAPHomeHelper.getsharedString(sp, "port"));
		values.put("ishttps", "0");
		sp.edit().commit();
		getContentResolver().update(SettingCommon.URI_HOST, values, null, null);
		
		// The request runs off the main thread, so every message from here on goes through
		// runThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EnterpriseMobileManager eweb= new EnterpriseMobileManager(MALoginActivity.this, "", "", "http");
				try {
					// Sends phone parameters, the entered credentials, host and port from
					// preferences, and a timeout of 60.
					eweb.maUserLogin(EMMRequestParam.getMaParams(new PhoneInfo(mContext)), user, pwd, UAPHomeHelper.getsharedString(sp, "host"), UAPHomeHelper.getsharedString(sp, "port"), 60, new HttpCallback() {
						
						@Override
						public void execute(String response) {
							
							progressDlg.dismiss();
							
							// A null or empty reply gives a generic server error message.
							if (TextUtils.isEmpty(response)) {
								runThread("服务器返回信息 ： " + "异常");
							}else{
								try {
									JSONObject json = new JSONObject(response).getJSONObject("data");
									// Only a code of "0" counts as a rejection and shows the
									// server's msg; any other code, or a missing one, goes on to
									// check for a token.
									if ("0".equals(json.optString("code"))) {
										
										runThread(json.optString("msg"));
										
									}else{
										JSONObject msg = json.optJSONObject("resultctx");
										// A missing resultctx gives an empty token and so the
										// failure message.
										String massoToken = msg == null ? "" : msg.optString("massotoken");
										if (!Common.isEmpty(massoToken)) {
											
											// Saved under the same keys onCreate reads, so the
											// next visit starts with these values filled in.
											SharedPreferences.Editor editor = getSharedPreferences("UAPHomeConfigure",Context.MODE_PRIVATE).edit();
											editor.putString("user", user);
											editor.putString("pass", pwd);
											editor.commit();
											
											ContentValues values = new ContentValues();
											values.put("user", user);
											values.put("passwd", pwd);
											values.put("token", massoToken);
											// Rows are matched by user name; only when at least
											// one row changes does the activity return result
											// 168168 and close, while zero rows leaves the screen
											// open with no message.
											int updateResult = MALoginActivity.this.getContentResolver().update(SettingCommon.URI_USER, values, "user=?", new String[]{user});
											if(updateResult > 0){
												MALoginActivity.this.setResult(168168);
												MALoginActivity.this.finish();
											}
											
										}else{
											runThread("登录UAP服务器失败");
										}
										
									}
									
								} catch (JSONException e) {
									// A reply that is not the expected JSON shows the parse error
									// text as a toast.
									runThread(e.toString());
									e.printStackTrace();
								}
							}
						}
					});
				} catch (Exception e) {
					// Any exception while building or starting the request closes the dialog and
					// asks the user to check the network and server.
					progressDlg.dismiss();
					runThread("请检查网络 、服务器");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Cancel closes the screen without saving anything.
	 */
	private View.OnClickListener SettingBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MALoginActivity.this.finish();

		}
	};
	
	@Override
	protected void onStart() {
		ULog.logLC("onStart", this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		ULog.logLC("onRestart", this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		ULog.logLC("onResume", this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		ULog.logLC("onPause", this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		ULog.logLC("onStop", this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ULog.logLC("onDestroy", this);
		super.onDestroy();
	}

	/**
	 * These views are assigned in onCreate; autoLogin keeps the value read there.
	 */
	UMButton cmdSave = null;

	UMSwitch isAutoLogin = null;
	TextView setBtn = null;

	String autoLogin = "";
	
	
	@Override
	public String getContextName() {
		return "";
	}

	@Override
	public String getControllerName() {
		return "";
	}

	@Override
	public String getNameSpace() {
		return "";
	}

	@Override
	public void onAfterInit() {

	}

	@Override
	public void onInit(Bundle savedInstanceState) {

	}
	
}
