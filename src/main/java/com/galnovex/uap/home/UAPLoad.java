/*
 * Runs the login screen for an Android app. It fills the input fields from saved values, then logs
 * in online or offline depending on which button was pressed. Online login runs a chain of
 * callbacks: a discovery request to a fixed host, EMM user registration, then agent login. Agent
 * login stores token fields in the "UAPHomeConfigure" preferences, starts an IM token request and
 * opens Portal. Offline login compares the typed credentials with a DES-encoded copy that an
 * earlier online login saved. One shared progress dialog is shown when login starts and is
 * dismissed by the steps that end or fail, and toasts from background threads go through
 * runThread.
 */
package com.galnovex.uap.home;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.uap.db.R;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.services.HttpHelper;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.im.provider.CusTokenProvider;
import com.galnovex.uap.launcher.Portal;
import com.galnovex.uap.pelrovo.PelroVoUtil;
import com.galnovex.uap.setting.UAPToken;
import com.galnovex.uap.setting.provider.SettingCommon;
import com.galnovex.uap.ui.WebappActivity;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.util.UAPHomeHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UAPLoad extends UMWindowActivity {
	
	/**
	 * Discovery server address; startToLoad copies this and EMM_AGENT_PORT into host and port on
	 * every login, so the request URL is built from these rather than from txtHost and txtPort.
	 */
	private static final String EMM_AGENT_HOST = "emm.corp.example";
																	
	private static final String EMM_AGENT_PORT = "8800";
	
	private static final String EMM_AGENT_HOST_TEST = "203.0.113.60";
	private static final String EMM_AGENT_PORT_TEST = "8800";
	
	/**
	 * Path appended to the stored emmhost and emmport in getIMToken to form the IM token request
	 * URL.
	 */
	private static final String IM_TOKEN_URL = "/mobem/org/updateUserInfoMA";
	
	/**
	 * Opened in WebappActivity with the "notitle" style when the reset-password text is tapped.
	 */
	private static final String RESET_PWD_URL = "https://selfservice.corp.example/SelfHelp/MobileForgetPassword#!/Account/MobileForgetPassword";
	
	/**
	 * Shown by startToLoad and dismissed from callbacks that may run off the UI thread.
	 */
	private UMProgressDialog progressDlg;


	/**
	 * Group name under which saveUser stores the encoded credentials and from which chkUser reads
	 * them back for offline login.
	 */
	private static final String USER_INFO_GROUP = "usergroup";

	private Button btnOffline;
	/**
	 * Set by the clicked button just before startToLoad runs; goToPortal and saveUserUri also
	 * persist it as the string "true" or "false".
	 */
	private boolean isOffline;
	private static final String PM_PACKAGE_NAME = "nc.mobile.pm";

	/**
	 * Backed by the "UAPHomeConfigure" file; the login steps read keys such as emmhost, emmparams,
	 * maparams, agenthost and agentport from it, and loginAgent writes the token fields into it.
	 */
	SharedPreferences sp;
	UMSharedPreferences umShared;
	
	EditText txtUser = null;
	EditText txtPwd = null;
	EditText txtHost = null;
	EditText txtPort = null;
	Button btn = null;
	TextView resetPwd;
	/**
	 * Holds the last discovery URL built in getAgent; getIMToken declares its own local url
	 * instead.
	 */
	String url = null;
	protected boolean isOpen = false;
	
	
	private String user;
	private String password;
	private String host;
	private String port;
	private String enterpriseID;
	private Boolean emmAuto;
	
	Activity context;
	Intent preIntent;
	
	//加密接口
	private UMEncrypt encrypt = null;
	
	@Override
	public void onInit(Bundle bundle) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uapload1);
		// FLAG_SECURE blocks screenshots of this screen and blocks showing it on non-secure
		// displays, since it shows a password field.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		preIntent=getIntent();
		
		// The DES encoder must exist before saveUser, saveUserUri or chkUser run, because they
		// encode or decode credentials with it.
		encrypt = UMProtocolManager.getEncryption("des");
		context=this;
		// initView has to run before the listeners below are attached, because it is what assigns
		// btn and btnOffline.
		initView();
		
		sp =  getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
		
		umShared = new UMSharedPreferences(context);
		progressDlg = new UMProgressDialog(this);
		progressDlg.setProperty("value", getResString("loadingData"));
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isOffline = false;
				startToLoad();
			}
		});

		btnOffline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isOffline = true;
				startToLoad();
			}
		});
		
		// The saved values are read into fields, but startToLoad later replaces user and password
		// with the typed text and host and port with the constants.
		enterpriseID = sp.getString("enterpriseID", "");
		user = umShared.getEMMUser();
		password = umShared.getEMMPasswd();
		host = sp.getString("configip", "");
		port = sp.getString("configport", "");
		emmAuto = sp.getBoolean("emmauto", false);
		
		// The form is prefilled only when both a saved user and a saved password exist; host and
		// port are shown alongside them.
		if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {
			txtUser.setText(user);
			txtPwd.setText(password);
			txtHost.setText(host);
			txtPort.setText(port);
		}
	}
	
	/**
	 * Binds the layout views and wires the reset-password link.
	 */
	private void initView(){
		txtUser = (EditText) findViewById(R.id.txtUser);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
		txtHost = (EditText) findViewById(R.id.txtHost);
		txtPort = (EditText) findViewById(R.id.txtPort);
		btn = (Button) findViewById(R.id.btnLogin);
		btnOffline = (Button) findViewById(R.id.btnOffline);
		resetPwd = (TextView)findViewById(R.id.reset_pwd);
		
		resetPwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WebappActivity.class);
				intent.putExtra("url", RESET_PWD_URL);
				intent.putExtra("style", "notitle");
				context.startActivity(intent);	
			}
			
		});
	}

	// 登录：在线登录走自动发现，离线登录校验本地保存的账号
	private void startToLoad() {
		// Online login always targets the constant discovery address, whatever the host and port
		// fields contain.
		host=EMM_AGENT_HOST;
		port=EMM_AGENT_PORT;
		user = txtUser.getText().toString();
		password = txtPwd.getText().toString();

		// Empty user or password stops here with a toast, and the dialog is never shown.
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
			this.runThread("抱歉，用户名或密码不能为空");

		} else {
			progressDlg.show();
			sp.edit();
			
			// Online login moves to a new thread because getAgent does network I/O; its callbacks
			// report through runThread.
			if (!isOffline) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getAgent();
					}
				}).start();
			} else {
				// Offline login checks on the UI thread, and the dialog is dismissed whether or
				// not chkUser passes.
				if (chkUser(user, password)) {
					goToPortal();
				}
				progressDlg.dismiss();
			}
		}
	}

	/**
	 * Saves credentials and host rows, flags the session as logged in, records the user for
	 * PelroVoUtil, then opens Portal and finishes this activity so Back does not return to the
	 * login form.
	 */
	private void goToPortal() {
		saveUserUri();
		saveUser(user, password);
		
		//保存用户名密码
		EmmUtil.setUserInfo(context, user, password, enterpriseID, false);
		
		UAPHomeHelper.openEmm(context);
		// Stores "true" or "false", so readers of "isoffline" must compare strings.
		sp.edit().putString("isoffline", "" + isOffline).commit();
		UAPToken.ISLOGIN = true;
		
        UMEventArgs args = UMEventArgs.obtain(this);
        args.put("userTel", umShared.getEMMUser() );
        PelroVoUtil.setUserInfo(args);//用户信息记录
        
        Intent intent = new Intent(context, Portal.class);
        intent.putExtra( "isLoginChk", true);
        context.startActivity(intent);
        context.finish();
	}

	/**
	 * 访问自动发现服务,获取配置信息
	 * */
	private void getAgent() {

		try {
			url = "http://" + host + ":" + port + "/emmserver/config/list";

			Map<String, String> map = new HashMap<String, String>();
			map.put("tp", "des");
			map.put("data", "{corpcode:\"\"}");

			EmmUtil.getRequestMap(url, map, "post", 60, new HttpCallback() {
				public void execute(String result) {
					// Any empty reply, or a reply starting with "error", counts as a failure: it
					// shows a toast and stops the chain.
					if (TextUtils.isEmpty(result) || result.startsWith("error")) {
						runThread("自动发现返回错误信息："+result);
						progressDlg.dismiss();
						return;
					}
					
					try {
						JSONObject json = new JSONObject(result);
						boolean isSuccess = json.getBoolean("success");
						String data=json.getString("data");
						
						
						
						// A reply whose "success" is false or whose "data" is empty stops the
						// chain.
						if(!isSuccess||TextUtils.isEmpty(data)){
							runThread("自动发现返回信息为空：请联系管理员");
							progressDlg.dismiss();
							return;
						}
						
						
					}catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The raw discovery reply and the discovery host and port are handed to
					// EmmUtil before registEmm runs; registEmm reads its server settings from sp.
					EmmUtil.setHost(result, context);
					EmmUtil.setConfigURL(context, host, port);
					registEmm();
				}
			});
		} catch (Exception e) {
			progressDlg.dismiss();
			runThread("自动发现服务器异常，请联系管理员");
			e.printStackTrace();
		}
	}
	
	private void registEmm(){
		// Scheme is "https" when the ishttps preference is true, otherwise "http".
		EnterpriseMobileManager emm = new EnterpriseMobileManager(context,
				sp.getString("emmhost", ""),sp.getString("emmport", ""), sp.getBoolean("ishttps", false) ? "https" : "http");
		
		
		try {
			String params = sp.getString("emmparams", "");
			
			// Without stored device parameters in "emmparams", registration cannot be sent, so the
			// user is told to restart the app.
			if(TextUtils.isEmpty(params)){
				runThread("未获取到设备信息，请重新启动应用");
				progressDlg.dismiss();
				
				return;
			}
				
			emm.registerUser(params, user, password, enterpriseID, 60,
					new HttpCallback() {

						@Override
						public void execute(String result) {
							if (TextUtils.isEmpty(result) || result.startsWith("error")) {
								runThread("emm登录返回错误信息 ："+ result);
								progressDlg.dismiss();
								return;
							}
							JSONObject json;
							try {
								json = new JSONObject(result);
								// 返回登录成功以后的用户信息

								String rcode = json.getJSONObject("data")
										.getString("code");

								// data.code "1" continues to agent login. For code "0", status "0"
								// shows the server message, status "4" clears the saved EMM user
								// and shows it, and any other status shows an empty toast.
								if ("1".equals(rcode)){
									loginAgent();
								} else if ("0".equals(rcode)) {
									String status = json
											.getJSONObject("data").getString(
													"status");
									String msg = json.getJSONObject("data")
											.optString("msg", "");
									if (status.equals("0")) {

										runThread(msg);
										progressDlg.dismiss();
									} else if (status.equals("4")) {
										umShared.putEMMUser("");
										runThread(msg);
										progressDlg.dismiss();
									} else {
										runThread("");
										progressDlg.dismiss();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								progressDlg.dismiss();
							}
						}
					});
		} catch (Exception e) {
			progressDlg.dismiss();
			runThread("emm登陆异常，请联系管理员");
			e.printStackTrace();
		}
	}
	
	private void loginAgent() {
		// Host and port are left empty here because maUserLogin receives the agent host and port
		// directly.
		EnterpriseMobileManager emm = new EnterpriseMobileManager(context,
				"", "", "http");
		
		try {
			String params = sp.getString("maparams", "");
			
			if(TextUtils.isEmpty(params)){
				runThread("未获取到设备信息，请重新启动应用");
				progressDlg.dismiss();
				
				return;
			}
						// Sends the device parameters from "maparams" with the typed credentials
						// to the agent address stored in sp.
						emm.maUserLogin(params, user, password,
								sp.getString("agenthost", ""),
								sp.getString("agentport", ""), 60,
								new HttpCallback() {
									@Override
									public void execute(String result) {
										if( TextUtils.isEmpty(result) || result.startsWith("error")){
											runThread("访问agent返回错误信息 ："+ result);
											progressDlg.dismiss();
											return;
										}
										try {
											// The "data" field is DES-decoded; if decoding throws,
											// the undecoded string is parsed as JSON instead.
											JSONObject reJson = new JSONObject(result);
											String data = reJson.getString("data");
											UMEncrypt encrypt = UMProtocolManager
													.getEncryption("des");
											try {
												data = encrypt.decode(data);
											} catch (Exception e) {
												e.printStackTrace();
											}
											JSONObject json = new JSONObject(data);
											
											String code = json.optString("code");
											String msg = json.optString("msg");

											// code "0" shows the agent's message and stops; code
											// "1" carries the session in "resultctx".
											if ("0".equals(code)) {

												runThread(msg);
												progressDlg.dismiss();
												return;

											} else if ("1".equals(code)) {

												JSONObject resultctx = json
														.getJSONObject("resultctx");
												String nctoken = resultctx.optString("nctoken");
												String expiration = resultctx.optString("expiration");//过期时间
												String userid = resultctx.optString("userid");
												String ncuserid = resultctx.optString("ncuserid");

												// Each put is committed on its own, so the token
												// fields reach storage before getIMToken and
												// saveUserUri read them.
												SharedPreferences.Editor editor = sp.edit();
												editor.putString("nctoken", nctoken).commit();
												editor.putString("ncuserid", ncuserid).commit();
												editor.putString("userid", userid).commit();
												editor.putString("expiration", expiration).commit();
												
												//获取imtoken
												getIMToken();
												
												goToPortal();

											} else if ("0".equals(code)) {
												runThread(msg);
											}
											progressDlg.dismiss();
										} catch (JSONException e) {
											Log.w("exception", e.toString());
											progressDlg.dismiss();
										}

									}
									

								});
			
		} catch (Exception e) {
			runThread("访问agent服务器异常，请联系管理员");
			Log.w("exception", e.toString());
			progressDlg.dismiss();
		}
	}
	
	/**
	 * Reads the ids from sp on the calling thread, then posts {"data": {"body": {"usercode":
	 * userid, "userid": ncuserid}}} on a new thread. The stored "userid" is sent as usercode and
	 * "ncuserid" is sent as userid.
	 */
	private void getIMToken() {
		String ncuserid = sp.getString("ncuserid", "");
		String usercode = sp.getString("userid", "");
		String url = "http://"
				+ sp.getString("emmhost", "") + ":" + sp.getString("emmport", "")
				+ IM_TOKEN_URL;

		new Thread(new Runnable() {
			public void run() {
				HttpHelper helper = new HttpHelper();

				HashMap<String, String> params = new HashMap<String, String>();

				try {
					JSONObject body = new JSONObject();
					body.put("usercode", usercode);
					body.put("userid", ncuserid);

					JSONObject data = new JSONObject();
					data.put("body", body);

					params.put("data", data.toString());

					// This call's timeout is 60000, unlike the 60 passed to the EMM calls.
					helper.connect(url, params, HttpHelper.HttpMethod.POST, 60000,
							new HttpCallback() {

								public void execute(String result) {

									if (TextUtils.isEmpty(result)
											|| result.startsWith("error")) {
										runThread("imtoken获取失败");

									} else {

										// The reply is URL-decoded before parsing; when
										// result.code is "0", the top-level "data" is saved as
										// "imtoken" and the IM login follows.
										String jtoken = URLDecoder
												.decode(result);

										try {

											JSONObject jObj = new JSONObject(
													jtoken);

											JSONObject info = jObj
													.getJSONObject("result");
											String scode = info
													.optString("code");
											if (scode.equals("0")) {
												sp.edit()
														.putString(
																"imtoken",
																jObj.optString("data"))
														.commit();
												loginIM();
											} else if (scode.equals("1")) {

											}

										} catch (JSONException e) {

											e.printStackTrace();
										}
									}

								}
							});

				} catch (Exception e) {
					e.printStackTrace();
				}

			}



		}).start();

	}
	
	/**
	 * Stores the typed user and password in the IM preference config, then logs the IM client in
	 * with ncuserid; the success and error callbacks post empty runnables.
	 */
	private void loginIM(){
		
		
		YYIMPreferenceConfig.getInstance().setString(CusTokenProvider.IM_USER_NAME, user);
		YYIMPreferenceConfig.getInstance().setString(CusTokenProvider.IM_USER_PASSWORD, password);
		
		//登录im平台
		
		String ncuserid = sp.getString("ncuserid", "");
		YYIMChatManager.getInstance().login(ncuserid, new YYIMCallBack(){

			@Override
			public void onSuccess(Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void onError(int code, String desc) {
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				
			}
			
		});
		
	}

	/**
	 * Updates the stored user row whose user column equals the typed name, writing the encoded
	 * user, password and nctoken. If encoding throws, the remaining encoded values are skipped,
	 * but isoffline is still set and the update still runs.
	 */
	private void saveUserUri() {
		ContentValues u = new ContentValues();
		try {
			u.put("user", encrypt.encode(user));
			u.put("passwd", encrypt.encode(password));
			u.put("token", encrypt.encode(sp.getString("nctoken", "")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		u.put("isoffline", "" + isOffline);
		getContentResolver().update(SettingCommon.URI_USER, u, "user=?", new String[] { user });

		// Two host rows are written: agenthost and agentport tagged "uap_agent", and the "host"
		// and "port" preferences tagged "uap_ma", both marked plain http.
		ContentValues h = new ContentValues();
		h.put("host", sp.getString("agenthost", ""));
		h.put("port", sp.getString("agentport", ""));
		h.put("ishttps", "0");
		h.put("application", "uap_agent");
		getContentResolver().update(SettingCommon.URI_HOST, h, null, null);

		ContentValues h2 = new ContentValues();
		h2.put("host", sp.getString("host", ""));
		h2.put("port", sp.getString("port", ""));
		h2.put("ishttps", "0");
		h2.put("application", "uap_ma");
		getContentResolver().update(SettingCommon.URI_HOST, h2, null, null);
	}

	/**
	 * Stores the DES-encoded user and password as JSON in USER_INFO_GROUP; if encoding throws,
	 * whatever fields were already put are saved.
	 */
	private void saveUser(String user, String pwd) {
		JSONObject data = new JSONObject();
		try {
			data.put("user", encrypt.encode(user));
			data.put("password", encrypt.encode(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		UAPHomeHelper.save(data.toString(), USER_INFO_GROUP, context);
	}

	/**
	 * 离线登陆验证密码
	 */
	private boolean chkUser(String user, String pwd) {
		// Returns true only when both the decoded stored user and the decoded stored password
		// equal the input. Otherwise it toasts why: no saved login, unknown user, wrong password,
		// or an exception such as malformed JSON or a failed decode.
		String usergroup = UAPHomeHelper.read(context, USER_INFO_GROUP);
		try {
			if (TextUtils.isEmpty(usergroup)) {
				Toast.makeText(context, "您还未登录过，无法离线登录", Toast.LENGTH_LONG).show();
				return false;
			}
			boolean usercheck = false;
			boolean pwdcheck = false;
			JSONObject jobj = new JSONObject(usergroup);
			usercheck = encrypt.decode(jobj.getString("user")).equals(user);
			pwdcheck = encrypt.decode(jobj.getString("password")).equals(pwd);
			if (usercheck) {
				if (pwdcheck) {
					return true;
				} else {
					Toast.makeText(context, "密码错误，请重新输入", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "该用户未登录过，请重新输入", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "用户身份验证有误，请联系管理员", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts a short toast to the UI thread, so callbacks from network threads can show messages.
	 */
	private void runThread(final String message) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void syncAppList(){
		
	}
}
