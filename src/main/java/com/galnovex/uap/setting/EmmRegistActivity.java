/*
 * Registers this device with an enterprise mobile management server. onStart fills the user,
 * password, host, port and enterprise code fields from stored values and binds the register
 * button. The button checks that a host was entered, then runs regist on a worker thread with a
 * manager built from the entered host and port and the switch's http or https choice. Any
 * non-empty reply saves the entered values. A reply with code "1" also stores the returned host
 * and port, opens EmmDeviceinfoActivity for the user and closes this screen.
 */
package com.galnovex.uap.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.um.application.ApplicationContext;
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
public class EmmRegistActivity extends UMWindowActivity {
    private static String TAG = "MARegistActivity";
    private UMSwitch isHttps = null;
    private SharedPreferences sp;
    /**
     * Holds the stored EMM user and password; the other values live in the UAPHomeConfigure
     * preferences held by sp.
     */
    private UMSharedPreferences umShared;
    private EditText txtUser, txtPwd, txtIp, txtPort, txtCode;
    private Activity context;
    private UMProgressDialog progressDlg;
    private UMButton btnLogin;
    private String autoLogin = "";
    private LinearLayout setting_back;
    private String mHost, mPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ULog.logLC("onCreate", this);
        super.onCreate(savedInstanceState);
        ApplicationContext.getCurrent(this);
        setContentView(R.layout.emmregist);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
        sp = getSharedPreferences("UAPHomeConfigure", MODE_PRIVATE);
        umShared = new UMSharedPreferences(context);
        autoLogin = getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).getString("AUTOLOGIN", "");
        initView();
    }

    /**
     * Only looks up views and styles the button; onStart fills in the field values.
     */
    private void initView() {
        isHttps = (UMSwitch) findViewById(R.id.swtIsHttps);
        txtUser = (EditText) findViewById(R.id.txtUser);
        txtPwd = (EditText) findViewById(R.id.txtPwd);
        txtIp = (EditText) findViewById(R.id.txtIp);
        txtPort = (EditText) findViewById(R.id.txtPort);
        txtCode = (EditText) findViewById(R.id.txtCode);
        btnLogin = (UMButton) findViewById(R.id.btnLogin);
        // The array alternates property names and values, and here produces the red-text 设备注册
        // button.
        ThirdControl.createControl(btnLogin, new String[]{"halign", "center", "width", "fill", "font-pressed-color", "#ffffff", "pressed-color", "#f599a0", "margin-right", "12", "height", "46", "color", "#e50011", "layout-type", "linear",
                "background", "#f5f5f5", "font-size", "17", "value", "设备注册", "margin-left", "12", "font-family", "default", "margin-top", "12", "valign", "center"});

        setting_back = (LinearLayout) findViewById(R.id.btnCancel);
        setting_back.setOnClickListener(this.SettingBackListener);
    }

    /**
     * Runs on every start, so the fields are reset to the stored values each time the screen
     * returns, replacing anything typed but not registered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ULog.logLC("onStart", this);
        // Created on each start; this is the dialog that the button and the regist callback show
        // and dismiss.
        progressDlg = new UMProgressDialog(this);
        progressDlg.setProperty("value", getResString("loadingData"));
        final String emmHost = sp.getString("emmhost", "");
        final String emmPort = sp.getString("emmport", "");
        final String emmUser = umShared.getEMMUser();
        final String emmPasswd = umShared.getEMMPasswd();
        final String enterpriseId = sp.getString("enterpriseID", "");
        txtUser.setText(emmUser);
        txtPwd.setText(emmPasswd);
        txtIp.setText(emmHost);
        txtPort.setText(emmPort);
        txtCode.setText(enterpriseId);
        initOnClick();
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDlg.show();
                final String host = txtIp.getText().toString();
                final String port = txtPort.getText().toString();
                final String user = txtUser.getText().toString();
                final String passwd = txtPwd.getText().toString();
                final String enterpriseID = txtCode.getText().toString();
                // Only the host is checked, on the UI thread; an empty port, user, password or
                // code is passed on unchanged.
                if (TextUtils.isEmpty(host)) {
                    Toast.makeText(context, "请输入有效的服务器地址", Toast.LENGTH_LONG).show();
                    progressDlg.dismiss();
                    return;
                }
                // Field values are read before the thread starts, so the thread does not touch the
                // EditTexts, but it still reads the switch when choosing http or https.
                new Thread(new Runnable() {
                    public void run() {
                        mHost = host;
                        mPort = port;

                        final EnterpriseMobileManager mEnterpriseMobileManager = new EnterpriseMobileManager(context, host, port, isHttps.isOn() ? "https" : "http");
                        regist(host, port, user, passwd, enterpriseID, mEnterpriseMobileManager);
                    }
                }).start();
            }
        });

    }

    /**
     * Sends device parameters from PhoneInfo together with the user, password and enterprise code.
     * The callback dismisses the dialog first. An empty reply only shows an error toast, while any
     * other reply stores the entered values even when the server refuses them.
     */
    private void regist(final String host, final String port, final String user, final String passwd, final String enterpriseID, EnterpriseMobileManager mEnterpriseMobileManager) {

        try {
            mEnterpriseMobileManager.registerUser(EMMRequestParam.getEmmParams(new PhoneInfo(context)), user, passwd, enterpriseID, 60, new HttpCallback() {

                @Override
                public void execute(String arg0) {
                    progressDlg.dismiss();
                    if (TextUtils.isEmpty(arg0)) {
                        runThread("服务器返回信息 ： 异常");
                        return;
                    }
                    // Saved before the code is checked, so a refused registration still prefills
                    // these values next time. EmmDeviceinfoActivity reads ishttps to pick its
                    // scheme.
                    umShared.putEMMUser(user);
                    umShared.putEMMPasswd(passwd);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("emmhost", host);
                    editor.putString("emmport", port);
                    editor.putString("enterpriseID", enterpriseID);
                    editor.putBoolean("ishttps", isHttps.isOn());
                    editor.commit();
                    try {
                        JSONObject rs = new JSONObject(arg0);
                        Log.i("yyy1", "arg0 :" + arg0);
                        String code = rs.getJSONObject("data").getString("code");
                        // On success the data object must contain maip and maport. A missing key
                        // makes getString throw JSONException, which ends in the error toast after
                        // the entered values have already been saved.
                        if ("1".equals(code)) {
                            String maip = rs.getJSONObject("data").getString("maip");
                            String maport = rs.getJSONObject("data").getString("maport");
                            // Stored under host and port, kept separate from emmhost and emmport,
                            // which hold the EMM server's own address.
                            SharedPreferences.Editor mEditor = sp.edit();
                            mEditor.putString("host", maip);
                            mEditor.putString("port", maport);
                            mEditor.commit();
                            runThread("成功");
                            Intent mIntent = new Intent(context, EmmDeviceinfoActivity.class);
                            mIntent.putExtra("user", user);
                            // Started before this activity finishes; the user extra is the name
                            // that EmmDeviceinfoActivity shows and later cancels.
                            context.startActivityForResult(mIntent, 56743);
                            UAPHomeHelper.openEmm(context);
                            context.finish();

                        } else if ("0".equals(code)) {
                            String status = rs.getJSONObject("data").getString("status");
                            String msg = rs.getJSONObject("data").optString("msg", "");
                            if (status.equals("0")) {
                                runThread(msg);
                            } else if (status.equals("4")) {
                                umShared.putEMMUser("");
                                runThread(msg);
                            } else {
                                runThread("");
                            }
                        }
                    } catch (JSONException e) {
                        runThread(e.toString());
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            progressDlg.dismiss();
            runThread("请检查网络 、服务器");
            e.printStackTrace();
        }

    }

    /**
     * Posts a short toast to the UI thread, because regist and its callback run on other threads.
     */
    private void runThread(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Moving focus into the user field clears the password, so editing the user name starts with
     * an empty password.
     */
    private void initOnClick() {
        txtUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtPwd.setText("");
                }
            }
        });
    }

    /**
     * These lifecycle hooks only log the transition and delegate to the superclass.
     */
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
     * The UMWindowActivity naming hooks return empty strings, and the two init hooks do nothing.
     */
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
    public void onInit(Bundle bundle) {

    }

    /**
     * Back finishes the screen without saving anything typed into the fields.
     */
    private View.OnClickListener SettingBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
