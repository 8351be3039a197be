/*
 * Shows the state of a device registered for enterprise mobile management, and lets the user
 * toggle protection or cancel the registration. onCreate reads the UAPHomeConfigure preferences,
 * sets up views through initView and initTool, and binds the protection switch. Each switch change
 * is saved locally and then sent to the server on a worker thread. onStart fills the user,
 * manufacturer, device id, battery, memory and storage lines while a progress dialog is showing,
 * and it binds the cancel button. Host, port and scheme for the switch request come from the
 * preferences that EmmRegistActivity writes during registration.
 */
package com.galnovex.uap.setting;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.control.UMSwitch;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.service.SettingHelper;
import com.galnovex.uap.um.service.SettingInfo;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.util.UAPHomeHelper;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EmmDeviceinfoActivity extends UMWindowActivity {
    /**
     * Protection switch. executeBprotected sends its on/off state as Y or N, and initView disables
     * it when the privacy preference is "0".
     */
    private UMSwitch isHttps = null;
    private SharedPreferences sp;
    private TextView txtUser, deviceName, deviceId, batteryleft, tvMemory, tvStorage;
    private UMActivity context;
    private UMProgressDialog progressDlg;
    /**
     * Created by the first switch change and reused for later changes, so the host, port and
     * scheme read at that moment stay fixed for the rest of this screen.
     */
    EnterpriseMobileManager mEnterpriseMobileManager;
    private String userString, mUrl, data;
    private SettingInfo sInfo = null;
    private String autoLogin = "";
    private ActivityManager am = null;
    private ActivityManager.MemoryInfo mi = null;
    /**
     * Battery percentage, written by batteryReceiver and again by onStart from the sticky battery
     * broadcast; it stays 0 if neither delivers a value.
     */
    private int level;
    private UMButton btnLogin;
    private LinearLayout setting_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ULog.logLC("onCreate", this);
        super.onCreate(savedInstanceState);
        ApplicationContext.getCurrent(this);
        ApplicationContext.getCurrent(this);
        setContentView(R.layout.emmdeviceinfo);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
        // This is the same preference file that EmmRegistActivity writes emmhost, emmport and
        // ishttps into.
        sp = getSharedPreferences("UAPHomeConfigure", MODE_PRIVATE);
        initView();
        initTool();
        // User name passed in by the starting activity; it is shown on screen and sent to the
        // server when cancelling.
        userString = getIntent().getStringExtra("user");
        progressDlg = new UMProgressDialog(this);
        progressDlg.setProperty("value", getResString("loadingData"));
        // The switch starts from the locally saved protection flag, not from any server state.
        if (EnterpriseMobileManager.getBprotected(context)) {
            isHttps.On();
        } else {
            isHttps.Off();
        }
        // The new state is saved before the request is made, so the local flag follows the switch
        // even when the request fails.
        isHttps.setEvent("onchange", new OnEventListener() {
            @Override
            public void onEvent(View sender, UMEventArgs arg1) {
                Log.v("yyy", " yanglin   " + isHttps.isOn());
                EnterpriseMobileManager.setBprotected(context, isHttps.isOn());
                // The scheme comes from the saved ishttps flag, not from this switch, which here
                // controls protection.
                if (mEnterpriseMobileManager == null)
                    mEnterpriseMobileManager = new EnterpriseMobileManager(context, sp.getString("emmhost", ""), sp.getString("emmport", ""), sp.getBoolean("ishttps", false) ? "https" : "http");
                // The request runs on a new thread so the network call stays off the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        executeBprotected(mEnterpriseMobileManager);
                    }
                }).start();
            }
        });
    }

    /**
     * Sends Y when the switch is on and N when it is off, along with the device id and the value
     * 60. The reply is only logged, and any exception is printed and swallowed, so the user sees
     * no result either way.
     */
    private void executeBprotected(EnterpriseMobileManager mEnterpriseMobileManager2) {
        try {
            mEnterpriseMobileManager2.exBprotected(isHttps.isOn() ? "Y" : "N", EmmUtil.devicesIdString(context), 60, new HttpCallback() {

                @Override
                public void execute(String arg0) {
                    Log.i("executeBprotected", "arg0 :" + arg0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        isHttps = (UMSwitch) findViewById(R.id.swtIsHttps);
        isHttps.setProperty("background", "#167ef8");
        // Privacy defaults to "1". Only an explicit "0" disables the switch and clears the saved
        // protection flag, and this runs before onCreate reads that flag, so the switch then
        // starts off.
        if (sp.getString("privacy", "1").equals("0")) {
            isHttps.setProperty("disabled", "disabled");
            EnterpriseMobileManager.setBprotected(context, false);
        }
        txtUser = (TextView) findViewById(R.id.txtUser);
        deviceName = (TextView) findViewById(R.id.deviceName);
        deviceId = (TextView) findViewById(R.id.deviceId);
        batteryleft = (TextView) findViewById(R.id.batteryleft);
        tvMemory = (TextView) findViewById(R.id.memory);
        tvStorage = (TextView) findViewById(R.id.storage);
        btnLogin = (UMButton) findViewById(R.id.btnLogin);
        // The array alternates property names and values, and here produces the red-text 设备注销
        // button.
        ThirdControl.createControl(btnLogin, new String[]{"halign", "center", "width", "fill", "font-pressed-color", "#ffffff", "pressed-color", "#f599a0", "margin-right", "12", "height", "46", "color", "#e50011", "layout-type", "linear",
                "background", "#f5f5f5", "font-size", "17", "value", "设备注销", "margin-left", "12", "font-family", "default", "margin-top", "12", "valign", "center"});
        setting_back = (LinearLayout) findViewById(R.id.btnCancel);
        setting_back.setOnClickListener(this.SettingBackListener);

    }

    /**
     * Registering batteryReceiver for the sticky battery broadcast delivers the current level at
     * once; the receiver then unregisters itself.
     */
    private void initTool() {
        sInfo = SettingHelper.getSetting(this);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mi = new ActivityManager.MemoryInfo();
        autoLogin = getSharedPreferences("umservice_configure", Context.MODE_PRIVATE).getString("AUTOLOGIN", "");

    }

    /**
     * Runs on every start, so the device lines and the dialog refresh whenever the screen returns
     * to the front, and the button listener is set again each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ULog.logLC("onStart", this);
        progressDlg.show();
        // The worker thread only hands the whole fill-in to runOnUiThread, so all view updates and
        // the memory and storage queries still run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtUser.setText("当前用户 : " + userString);
                        deviceName.setText("设 备 名 : " + Build.MANUFACTURER);
                        deviceId.setText("设备 ID: " + EmmUtil.devicesIdString(context));
                        // level is refreshed from the current sticky battery broadcast.
                        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        if (battery != null) {
                            level = battery.getIntExtra("level", 0);
                        }
                        batteryleft.setText(level + "%");
                        tvMemory.setText(getMemory());
                        tvStorage.setText(getStorage());
 
                        // Dismissed only after every line has been filled, closing the dialog
                        // shown at the top of onStart.
                        progressDlg.dismiss();
                    }
                });

            }
        }).start();
        // Cancelling shows the dialog and runs cancelRegist on a new thread; the callback and
        // exception paths in cancelRegist dismiss it.
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDlg.show();
                new Thread(new Runnable() {
                    public void run() {
                        cancelRegist();
                    }
                }).start();
            }
        });
        EnterpriseMobileManager.startCommandServices(context, 20);

    }

    private View.OnClickListener SettingBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Asks the server to cancel the current user's registration. An empty reply means there was no
     * usable answer. Code "1" in the data object closes EMM, turns GPS off and finishes this
     * screen. Any other code only dismisses the dialog and shows no message.
     */
    private void cancelRegist() {
        EnterpriseMobileManager mEnterpriseMobileManager = new EnterpriseMobileManager(context);
        try {
            mEnterpriseMobileManager.cancelUser(userString, 60, new HttpCallback() {

                @Override
                public void execute(String arg0) {
                    progressDlg.dismiss();
                    // A null or empty reply is reported as a server or port problem.
                    if (TextUtils.isEmpty(arg0)) {
                        runThread("失败,请检查服务器 端口号");
                        return;
                    }
                    try {
                        JSONObject rs = new JSONObject(arg0);
                        String code = rs.getJSONObject("data").getString("code");
                        // For example, {"data":{"code":"1"}} shows the success toast and closes
                        // the screen, while {"data":{"code":"0"}} shows no toast at all.
                        if ("1".equals(code)) {
                            runThread("成功");
                            UAPHomeHelper.closeEmm(context);
                            EmmUtil.closeGPS(context);
                            context.finish();
                        }
                    } catch (JSONException e) {
                        progressDlg.dismiss();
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
     * Toasts must be shown on the UI thread, but this is called from cancelRegist's worker thread
     * and its callback, so the toast is posted through runOnUiThread.
     */
    private void runThread(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * One-shot receiver: it unregisters itself on the first broadcast, so each registration yields
     * one reading, and a missing level extra gives 0.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            level = intent.getIntExtra("level", 0);
        }
    };

    /**
     * Builds a line with the used percent, used megabytes and total size. Byte counts are divided
     * in long arithmetic, so the megabyte values are whole numbers before they become floats. For
     * example, availMem of 1536 MB and totalMem of 4096 MB give used = 2560, k = 62.5 and m = 4.0,
     * which returns "62.50% 2560.00M已用  4.00G".
     */
    private String getMemory() {
        am.getMemoryInfo(mi);
        float far = mi.availMem / 1024 / 1024;// 获取剩余内存
        float total = mi.totalMem / 1024 / 1024;
        float userd = total - far;
        float k = 100 * userd / total;

        // The pattern ".00" always prints two decimals and drops a leading zero, so 0.5 prints as
        // ".50".
        DecimalFormat df = new DecimalFormat(".00");
        float m = total / 1024;

        String d = m > 0 ? df.format(m) + "G" : df.format(total) + "M";
        return df.format(k) + "% " + df.format(userd) + "M已用  " + d;

    }

    /**
     * Reports external storage in the same format as getMemory. A total of 0 MB returns the
     * SD-card-missing text instead, which also keeps the percentage from dividing by zero. For
     * example, 32768 MB total with 8192 MB free gives "75.00% 24576.00M已用  32.00G".
     */
    private String getStorage() {

        float far = BusyMemory();
        float total = TotalMemory();
        if (total == 0) {
            return "SD卡不存在";
        }
        DecimalFormat df = new DecimalFormat(".00");
        float m = total / 1024;
        String d = m > 0 ? df.format(m) + "G" : df.format(total) + "MB";
        return df.format(BusyMemory() * 100 / TotalMemory()) + "% " + df.format(far) + "M已用  " + d;
    }

    /**
     * Used megabytes on external storage: the total from TotalMemory minus the free bytes (block
     * size times available blocks) converted to megabytes.
     */
    private float BusyMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        float blockSize = stat.getBlockSize();
        float availableBlocks = stat.getAvailableBlocks();
        float blockSizeT = TotalMemory();
        float far = blockSizeT - blockSize * availableBlocks / 1024 / 1024;
        return far;
    }

    /**
     * Total external storage in megabytes, computed as block size times block count. The product
     * is taken in float, so multiplying two int values cannot overflow.
     */
    private float TotalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        float blockSize = stat.getBlockSize();
        float totalBlocks = stat.getBlockCount();
        float total = blockSize * totalBlocks / 1024 / 1024;
        return total;
    }

    /**
     * These lifecycle hooks only log the transition through ULog.logLC and delegate to the
     * superclass.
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
}
