/*
 * Settings screen that links to the app's other screens and runs the account actions on the
 * enterprise mobile management (EMM) server: device registration, backup, recovery of saved
 * settings, and logout. onStart refreshes the shared user object from two preference stores and
 * builds a device id, and the click listeners read from that object. Network work runs on plain
 * threads with HttpCallback replies, and runThread posts each toast back to the UI thread. The
 * login and server screens return through onActivityResult, which can start an SSO app-list sync;
 * registration, backup and recovery each need all four EMM fields filled in first.
 */
package com.galnovex.uap.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.uap.db.R;
import com.galnovex.uap.um.security.UMEncrypt;
import com.galnovex.uap.um.security.UMProtocolManager;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.home.UAPHomeApplication;
import com.galnovex.uap.home.UAPLoad;
import com.galnovex.uap.im.activity.RecentChatActivty;
import com.galnovex.uap.launcher.LauncherUtil;
import com.galnovex.uap.launcher.Portal;
import com.galnovex.uap.readfile.ReadListActivity;
import com.galnovex.uap.ui.SouSiSettingActivity;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.UMService;
import com.galnovex.uap.util.UAPHomeHelper;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UAPConfigActivity extends UMActivity {

    /**
     * Request code used for every launch of the EMM registration and device-info screens;
     * onActivityResult never checks for it, so those screens' results are ignored.
     */
    protected static final int APPLIST = 56743;
    /**
     * Protocol tag sent with the backup and recover requests; recover decodes its reply with the
     * encryption registered under the same "des" name.
     */
    public static final String recoverTp="des";

    TextView regist_text;

    private SharedPreferences shared;
    
    private UMSharedPreferences umShared;
    
    /**
     * Created in onCreate and filled again on every onStart, so the listeners and the background
     * threads read the latest saved values.
     */
    private User user;
    
    /**
     * Set to this activity in onCreate; the listeners use it only when clicked, which is after
     * onCreate has finished.
     */
    private Activity mContext ;

    /**
     * Request code for the login and server config screens; onActivityResult acts on it only
     * together with result code 168168.
     */
    protected static final int USER_REGISTER = 12341;
    /**
     * Shared loading dialog shown by the register button; its flow in isRegist dismisses it on
     * every branch.
     */
    private UMProgressDialog progressDlg;

    /**
     * Returns null, as do getContextName and getControllerName below; onInit and onAfterInit are
     * empty, so all setup happens in onCreate and onStart.
     */
    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public String getContextName() {
        return null;
    }

    @Override
    public String getControllerName() {
        return null;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    public void onAfterInit() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only Back, closes a pending dialog and sets result 45678 before the default
        // key handling runs.
        if(progressDlg!=null){
            progressDlg.dismiss();
        }
        setResult(45678);
        return super.onKeyDown(keyCode, event);
    }
    
    private OnClickListener SouSiPwdListener = new OnClickListener(){

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(UAPConfigActivity.this,SouSiSettingActivity.class);
            startActivity(intent);
        }
        
    };

    private OnClickListener SettingBackListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the Portal screen and then finishes this one, so Back from Portal does not
            // come back here.
            Intent intent = new Intent(mContext, Portal.class);
            mContext.startActivity(intent);
            finish();
        }
    };

    private OnClickListener PushMsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(mContext, RecentChatActivty.class);
            mContext.startActivity(intent);

        }
    };

    private OnClickListener ServerListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MAConfigActivity.class);
            // Launched for result so that a return with 168168 triggers syncSSOApps.
            mContext.startActivityForResult(intent, USER_REGISTER);

        }
    };

    private OnClickListener registListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            
            // The dialog is shown before the connectivity check, so the offline branch must
            // dismiss it again before returning.
            progressDlg.show();
            if(!EmmUtil.isConn(mContext)){
                // Toast text: the network may be unavailable, try again later.
                Toast.makeText(mContext, "您好，可能网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                progressDlg.dismiss();
                return ;
            }
            // 判断是否有委托注册信息 自动委托注册
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    isRegist();                    
                }
            }).start();
        }
    };

    private OnClickListener loginListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MALoginActivity.class);
            // Same request code as the server screen, so a successful login returning 168168 also
            // syncs the SSO apps.
            mContext.startActivityForResult(intent,USER_REGISTER);

        }
    };

    private OnClickListener DataBackupsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            
        	startActivity(new Intent(UAPConfigActivity.this,About.class));
        }
    };
    
   
    private OnClickListener readfileListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            startActivity(new Intent(UAPConfigActivity.this,ReadListActivity.class));
            
        }
    };
    
    

	private OnClickListener CheckVersionsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows a fixed "no new version" message; no request is made.
			showMessage("感谢", "没有新的版本");
		}
	};

    private OnClickListener backupListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            // Backup needs all four EMM values; if any is null or empty only a "register EMM
            // first" toast appears.
            if(TextUtils.isEmpty(user.getEmmuser())
                    ||TextUtils.isEmpty(user.getEmmpwd())
                    ||TextUtils.isEmpty(user.getEmmhost())
                    ||TextUtils.isEmpty(user.getEmmport())){
                Toast.makeText(mContext, "请先注册   EMM", Toast.LENGTH_SHORT).show();
            }else{
            
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The body is backupDB serialized as a JSON string, posted to the backup
                        // path under the EMM base URL.
                        backTo(emmBaseUrl()+"/mobem/deviceinfo/backup",recoverTp,backupDB().toString());                    
                    }
                }).start();
            }
            
            
        }
    };
    
    private OnClickListener recoverListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {

            // Same four-field precondition as backup and registration.
            if(TextUtils.isEmpty(user.getEmmuser())
                    ||TextUtils.isEmpty(user.getEmmpwd())
                    ||TextUtils.isEmpty(user.getEmmhost())
                    ||TextUtils.isEmpty(user.getEmmport())){
                Toast.makeText(mContext, "请先注册   EMM", Toast.LENGTH_SHORT).show();
            }else{
           
            
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // Sends only the EMM credentials, device id and OS from recoverDB; the
                    // server's reply is handled in recover.
                    recover(emmBaseUrl()+"/mobem/deviceinfo/recover",recoverTp,recoverDB().toString());                    
                }
            }).start();
        }
        }
    };
    
    public OnClickListener SettingLoginListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            final UMActivity act = UAPConfigActivity.this;
            Intent oIntent = new Intent(UAPConfigActivity.this,
                    UAPLoginStyleActivity.class);
            // Installs a result listener with an empty body before opening the login style screen,
            // which is started without a request code.
            act.setOnUMActivityResultListener(new OnUMActivityResultListener() {

                @Override
                public void onUMActivityResult(UMActivity activityRef,
                        int requestCode, int resultCode, Intent data) {
                }

            });
            act.startActivity(oIntent);
            
        }
    };
    private OnClickListener SettingQuitListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The offline flag is stored as a string, compared to "true" ignoring case; a missing
            // key counts as "false".
            if ("true".equalsIgnoreCase(shared.getString("isoffline", "false"))) {
                Toast.makeText(mContext, "您目前处于离线状态，无法注销", Toast.LENGTH_LONG).show();
            } else {
                // A local dialog that hides the field of the same name, so logout progress is
                // tracked apart from the register dialog.
                final UMProgressDialog progressDlg = new UMProgressDialog(mContext);
                progressDlg.setProperty("value", "退出登录");
                progressDlg.show();
                // Auto-EMM is turned off before the server is contacted, so it stays off even when
                // logout fails.
                shared.edit().putBoolean("emmauto", false).commit();
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        final EnterpriseMobileManager manager = new EnterpriseMobileManager(
                                mContext);

                        try {
                            manager.cancelUser(umShared.getEMMUser(), 60,
                                    new HttpCallback() {

                                        @Override
                                        public void execute(String response) {
                                            // An empty reply or one starting with "error" counts
                                            // as a network failure.
                                            if (!TextUtils.isEmpty(response)
                                                    && !response.startsWith("error")) {
                                                try {
                                                    JSONObject jo = new JSONObject(response);
                                                    Log.i("yyy1", "arg0 :" + response);
                                                    // Reads data.code as required and data.msg as
                                                    // optional; a missing data object or code jumps to
                                                    // the catch and shows the network-failure toast.
                                                    String code = jo.getJSONObject("data")
                                                            .getString("code");
                                                    String msg = jo.getJSONObject("data")
                                                            .optString("msg", "");

                                                    // Code "1" means the logout succeeded: the login
                                                    // flag is cleared, the IM session is closed, the
                                                    // application exits its activities, and the load
                                                    // screen is opened.
                                                    if ("1".equals(code)) {
                                                        runThread("注销成功");

                                                        UAPToken.ISLOGIN=false;
                                                        
                                                        YYIMChatManager.getInstance().logout();
                                                        
                                                        UAPHomeApplication.getInstance().exit();
                                                        
                                                        Intent intent = new Intent(mContext,
                                                                UAPLoad.class);
                                                        mContext.startActivity(intent);
                                                        finish();
                                                        progressDlg.dismiss();
                                                    } else {
                                                        // Any other code shows the server's message, which
                                                        // may be empty since msg defaults to "".
                                                        runThread(msg);
                                                        progressDlg.dismiss();
                                                    }
                                                } catch (Exception e) {
                                                    progressDlg.dismiss();

                                                    e.printStackTrace();
                                                    runThread("注销失败，请检查网络！");
                                                }
                                            } else {
                                                progressDlg.dismiss();
                                                runThread("注销失败，请检查网络！");
                                            }

                                        }
                                    });
                        } catch (Exception e) {
                            progressDlg.dismiss();
                            e.printStackTrace();
                            // Reached when cancelUser itself throws; the toast asks the user to
                            // contact the administrator.
                            runThread("注销出现异常，请联系管理员");
                        }

                    }
                }).start();
            }
            
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uapconfig);
        // Registers this activity with the application, whose exit() is called on successful
        // logout.
        UAPHomeApplication.getInstance().addActivity(this);
        user = new User();
        progressDlg = new UMProgressDialog(this);
        // The dialog's text comes from the "loadingData" resource string.
        progressDlg.setProperty("value", getResString("loadingData"));
        
        findViewById(R.id.sousipwd).setOnClickListener(SouSiPwdListener);
        
        // The preference store holding server, login and EMM host settings plus the ishttps,
        // isoffline and emmauto flags; umShared holds the EMM user and password apart from it.
        shared = getSharedPreferences("UAPHomeConfigure", MODE_PRIVATE);
        umShared = new UMSharedPreferences(this);
        mContext = this;
        findViewById(R.id.leftButton).setOnClickListener(SettingBackListener);
        ((LinearLayout) this.findViewById(R.id.pushMs)).setOnClickListener(PushMsListener);
        ((LinearLayout) this.findViewById(R.id.server)).setOnClickListener(ServerListener);
        ((LinearLayout) this.findViewById(R.id.regist)).setOnClickListener(registListener);
        ((LinearLayout) this.findViewById(R.id.login)).setOnClickListener(loginListener);
        findViewById(R.id.loginstyle).setOnClickListener(SettingLoginListener);
        ((LinearLayout) this.findViewById(R.id.aboutthis)).setOnClickListener(DataBackupsListener);
        ((LinearLayout) this.findViewById(R.id.checknewVersion))
                .setOnClickListener(CheckVersionsListener);
        ((LinearLayout)this.findViewById(R.id.backup)).setOnClickListener(backupListener);
        ((LinearLayout)this.findViewById(R.id.recover)).setOnClickListener(recoverListener);
        ((LinearLayout)this.findViewById(R.id.readfile)).setOnClickListener(readfileListener);
        
        ((TextView) this.findViewById(R.id.quit)).setOnClickListener(SettingQuitListener);

        // Kept as a field so onResume can switch its label between register and EMM.
        regist_text = ((TextView) this.findViewById(R.id.regist_text));

    }

    @Override
    protected void onStart() {
        super.onStart();
        user.setOs("android");
        // Re-read on every start so values changed in the config, login or register screens show
        // up on return.
        user.setUser(UAPHomeHelper.getsharedString(shared, "user"));
        user.setPass(UAPHomeHelper.getsharedString(shared, "pass"));
        user.setHost(UAPHomeHelper.getsharedString(shared, "host"));
        user.setPort(UAPHomeHelper.getsharedString(shared, "port"));
        user.setEmmhost(UAPHomeHelper.getsharedString(shared, "emmhost"));
        user.setEmmport(UAPHomeHelper.getsharedString(shared, "emmport"));
        // The EMM user and password come from umShared, not from the preference store used for the
        // other fields.
        user.setEmmuser(umShared.getEMMUser());
        user.setEmmpwd(umShared.getEMMPasswd());
        user.setEnterpriseID(UAPHomeHelper.getsharedString(shared, "enterpriseID"));

        // 唯一标识
        String tmDevice = "", tmSerial = "";

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // getDeviceId needs the phone-state permission; the uuid joins the build serial before
        // this id.
        tmDevice = tm.getDeviceId();

        if (android.os.Build.VERSION.SDK_INT > 8) {

            tmSerial = android.os.Build.SERIAL;

        } else {
            tmSerial = android.os.Build.SERIAL;
        }

        // For serial "A1" and device id "35" the uuid is "A135"; it is sent as deviceid in both
        // backup and recover bodies.
        String uuid = tmSerial + tmDevice;
        user.setUuid(uuid);
    }
    
    @Override
    protected void onResume() {
        // A saved EMM user name means the device has registered, so the row reads as EMM instead
        // of register.
        if (!TextUtils.isEmpty(umShared.getEMMUser())) {
            regist_text.setText(R.string.emm);
        } else {
            regist_text.setText(R.string.register);

        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a return from the login or server screen with result 168168 starts the SSO sync;
        // any other result is ignored.
        if (requestCode == USER_REGISTER && resultCode == 168168) {
            syncSSOApps(UAPConfigActivity.this);
        }
    }
    
    private void backTo(String url,String tp,String data){
        
        try {
            UAPHomeHelper.getRequest("",url, tp, data, new HttpCallback() {
                
                @Override
                public void execute(String response) {
                    
                    // An empty reply is dropped with no message to the user.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    } else {
                        try {
                            JSONObject jo = new JSONObject(response);
                            Log.i("yyy1", "arg0 :" + response);
                            String code = jo.getJSONObject("data").getString("code");
                            // Only code "1" gives a success toast; other codes and bad JSON give
                            // no feedback.
                            if ("1".equals(code)) {
                                runThread("数据备份成功");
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
    
    private void recover(String url,String tp,String data){
        try {
            UAPHomeHelper.getRequest("",url, tp, data, new HttpCallback() {

                @Override
                public void execute(String response) {            
                    // An empty reply gives a "server returned nothing" toast.
                    if(TextUtils.isEmpty(response)){
                        runThread("服务器返回为空");
                    }else{
                        
                        UMEncrypt encryption = UMProtocolManager.getEncryption("des");
                        try {
                            JSONObject json= new JSONObject(response);
                            
                            // data.resultctx holds the encrypted settings; optString gives "" when
                            // it is missing, and that empty value is still decoded and saved.
                            String resultCtx= json.getJSONObject("data").optString("resultctx");
                            String resultStr= encryption.decode(resultCtx);
                            // Writes the decoded settings back into the preference store; onStart
                            // reloads them on the next start.
                            UAPHomeHelper.saveRecover(shared, resultStr, UAPConfigActivity.this);
                            // The success toast is shown only after decoding and saving did not
                            // throw.
                            runThread("恢复成功");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void syncSSOApps(UMActivity act) {
        // The application id is set to "sso" before the user row is read, so the values below go
        // to the SSO context.
        ApplicationContext.getCurrent(act).setApplicationID("sso");
        // Reads the stored user row; column 0 is taken as the user, 1 as the password, 2 as the
        // SSO token.
        Cursor cursor = act.getContentResolver().query(UMService.URI_USER, null, null, null, null);
        // No row means no stored login, and no sync is started.
        if (cursor.moveToFirst()) {
            String MAStoken1 = null;
            MAStoken1 = cursor.getString(2);
            ApplicationContext appCtx = ApplicationContext.getCurrent(act);
            appCtx.setMASsotoken(MAStoken1);
            appCtx.setUser(cursor.getString(0));
            appCtx.setPasswd(cursor.getString(1));

            // The service call is tagged with service id UMSSOGetApps and the "des" protocol;
            // UpdateSSOApps, built from the same args, is passed as the callback object.
            UMEventArgs args = new UMEventArgs(act);
            args.put("serviceid", "UMSSOGetApps");
            args.put("tp", "des");
            UpdateSSOApps updateSSOApps = new UpdateSSOApps(act, args);
            args.put("callback_object", updateSSOApps);
            UMService.callService(args);
        }
    }
    
    // 判断是否注册
    private void isRegist() {
        // 判断密码 ，是否存在，存在，则自动注册
        final String enterprise = user.getEnterpriseID();
        // Missing EMM credentials or server address go straight to the registration form instead
        // of trying a silent registration.
        if (TextUtils.isEmpty(user.getEmmuser()) || TextUtils.isEmpty(user.getEmmpwd())
                || TextUtils.isEmpty(user.getEmmhost()) || TextUtils.isEmpty(user.getEmmport())) {

            Intent intent = new Intent(mContext, EmmRegistActivity.class);
            mContext.startActivityForResult(intent,APPLIST);
            progressDlg.dismiss();
        } else {
            EnterpriseMobileManager manager;
            // The ishttps flag picks the https constructor, the same flag emmBaseUrl uses.
            if (shared.getBoolean("ishttps", false) == true) {
                manager = new EnterpriseMobileManager(mContext, user.getEmmhost(),
                        user.getEmmport(), "https");
            } else {
                manager = new EnterpriseMobileManager(mContext, user.getEmmhost(),
                        user.getEmmport());
            }


            try {
                PhoneInfo info = new PhoneInfo(mContext);
                // Device details from PhoneInfo are turned into the request parameters sent with
                // the credentials and enterprise id.
                String parameter = EMMRequestParam.getEmmParams(info);

                manager.registerUser(parameter, user.getEmmuser(), user.getEmmpwd(), enterprise,
                        60, new HttpCallback() {

                            @Override
                            public void execute(String response) {
                                // Dismissed first so the dialog closes on every reply, including
                                // empty and unreadable ones.
                                progressDlg.dismiss();
                                if (TextUtils.isEmpty(response)) {
                                    // Two toasts: registration failed, check the server port; then
                                    // a label for the server message with nothing after it.
                                    runThread("注册失败,请检查服务器 端口号");                    
                                    runThread("服务器返回信息 ： ");
                                    Intent intent = new Intent(mContext, EmmRegistActivity.class);
                                    mContext.startActivityForResult(intent,APPLIST);
                                } else {
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        Log.i("yyy1", "arg0 :" + response);
                                        String code = jo.getJSONObject("data").getString("code");

                                        // Code "1" means the device is already registered, so the
                                        // device-info screen opens for the saved EMM user.
                                        if ("1".equals(code)) { // 0未注册，1已注册
                                            Intent intent = new Intent(mContext,
                                                    EmmDeviceinfoActivity.class);
                                            intent.putExtra("user", umShared.getEMMUser());
                                            mContext.startActivityForResult(intent,APPLIST);
                                            // 已经注册
                                        } else if ("0".equals(code)) {
                                            String status = jo.getJSONObject("data").getString(
                                                    "status");
                                            String msg = jo.getJSONObject("data").getString("msg");
                                            // Status "0" only shows the message; status "4" also
                                            // clears the saved EMM password, so the next try goes
                                            // to the registration form. Every code "0" reply then
                                            // opens the form.
                                            if (status.equals("0")) {
                                                runThread(msg);
                                            } else if (status.equals("4")) {
                                                umShared.putEMMPasswd("");
                                                runThread(msg);
                                            }
                                            Intent intent = new Intent(mContext,
                                                    EmmRegistActivity.class);
                                            mContext.startActivityForResult(intent,APPLIST);
                                        }
                                    } catch (JSONException e) {
                                        // Bad JSON shows the parser error text and does not open
                                        // the form; a code other than "0" or "1" also opens
                                        // nothing.
                                        runThread(e.toString());

                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
            } catch (Exception e) {
                progressDlg.dismiss();
                e.printStackTrace();
                // A refused host connection gets a "check network and server" toast; any failure
                // in this try block still opens the registration form.
                if( e instanceof HttpHostConnectException ){                // 网络异常
                    runThread("请检查网络 、服务器");
                }
                Intent intent = new Intent(mContext, EmmRegistActivity.class);
                mContext.startActivityForResult(intent,APPLIST);
            }

        }
    }

    private String emmBaseUrl() {
        String scheme = shared.getBoolean("ishttps", false) ? "https" : "http";
        return scheme + "://" + user.getEmmhost() + ":" + user.getEmmport();
    }

    private void runThread(final String msg) {
        // Callbacks and worker threads call this, so the toast is posted to the UI thread.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Recover request body: the EMM user, password, device id and OS taken from the user object as
     * loaded in onStart.
     */
    private JSONObject recoverDB(){
        JSONObject job = new JSONObject();
        try {
            job.put("emmusercode", user.getEmmuser());
            job.put("emmpwd", user.getEmmpwd());
            job.put("deviceid", user.getUuid());
            job.put("os", user.getOs());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job;
    }
    private JSONObject backupDB() {
        
        JSONObject job = new JSONObject();
        // The launcher's stored app layout, a JSON array of groups where each group is an array of
        // app objects.
        String da = LauncherUtil.getAppDATE(mContext).trim();
        
        // flattened list of all apps across the nested groups
        JSONArray array1 = null;
        try {
            JSONArray jsonArray = new JSONArray(da);
            array1 = new JSONArray();
            JSONArray jsonArray1 = new JSONArray();
            JSONArray array;
            // Every app from every group is appended to the single array1, so groups [[a,b],[c]]
            // become [a,b,c]; if the stored text is not a JSON array, array1 stays null.
            for(int i=0;i<jsonArray.length();i++){
                array=jsonArray.getJSONArray(i);
                for(int j=0;j<array.length();j++){
                    JSONObject json = array.getJSONObject(j);
                    array1.put(json);
                }
                jsonArray1.put(array1);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        try {
            // Backup body: the flattened app list plus the login and EMM settings and the same
            // device id that recover sends.
            job.put("appall", array1);
            job.put("host", user.getHost());
            job.put("port", user.getPort());
            job.put("usercode", user.getUser());
            job.put("pwd", user.getPass());
            job.put("emmhost", user.getEmmhost());
            job.put("emmport", user.getEmmport());
            job.put("emmusercode", user.getEmmuser());
            job.put("emmpwd", user.getEmmpwd());
            job.put("os", "android");
            job.put("deviceid", user.getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job;
    }
    
}
