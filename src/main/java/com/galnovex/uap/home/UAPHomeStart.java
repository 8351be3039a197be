/*
 * Splash activity that decides how the app starts. onCreate shows the welcome layout and starts
 * the PelroVo agent, then a background thread either checks device-admin activation (when
 * EmmUtil.isOpenEMM is set) or calls onInit directly. onInit records startTime, starts the EMM and
 * watch services when EMM is on, and then toStart picks either the lock-pattern login or
 * startLauncher. startLauncher either runs an SSO login action, whose UAPStartToken callback opens
 * Portal or the login screen, or stores EMM/MA request params and opens the guide or load screen
 * once the splash has shown for 1.5 seconds.
 */
package com.galnovex.uap.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.galnovex.uap.db.R;
import com.galnovex.uap.emm.util.EMMRequestParam;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.launcher.Portal;
import com.galnovex.uap.pelrovo.PelroVoUtil;
import com.galnovex.uap.setting.MALoginActivity;
import com.galnovex.uap.setting.UAPToken;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.runtime.UMService;
import com.galnovex.uap.um.service.SettingHelper;
import com.galnovex.uap.um.service.SettingInfo;
import com.galnovex.uap.um.service.SimpleServiceCallback;
import com.galnovex.uap.util.UAPHomeHelper;

import org.json.JSONObject;

/**
 * @title:欢迎屏页面
 */
@SuppressLint("NewApi")
@TargetApi(5)
public class UAPHomeStart extends UMActivity {
    /**
     * Self reference, used wherever a Context is passed (PhoneInfo, EmmUtil.openGPS,
     * getPackageName).
     */
    UAPHomeStart context = this;
    /**
     * Set only by checkDPM, so it stays null when EMM is off; onActivityResult checks for that.
     */
    DevicePolicyManager mDPM;

    ComponentName mDeviceAdminSample;
    private static final String TAG = "yyyUAPHomeStart";

    /**
     * Kept so that onInit can be called later, from the worker thread or from onActivityResult,
     * with the bundle onCreate received.
     */
    private Bundle savedInstanceState;
    private SharedPreferences shared;

    /**
     * Read with a default of true, so a preference file without this key sends the user to
     * UAPGuide.
     */
    private static final String KEY_GUIDE = "key_guide";

    /**
     * Request code for the device-admin activation screen started by getAdmin.
     */
    private final int RESULT_ENABLE = (int) 123;
    public static final int SET_LOCK_PWD = 4321;
    public static final int SUCCESS = 7878,SUCCESS_ERROR=7979;

    public static final String LOGIN = "login";
    /**
     * Set at the start of onInit; startLauncher waits until 1500 ms have passed since this time.
     */
    long startTime=0;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        ULog.logLC("onCreate",this);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        setContentView(R.layout.uapwelcome);
        PelroVoUtil.startAgent(UMEventArgs.obtain(this));
        PelroVoUtil.startFps();
        // checkDPM and onInit run on this worker thread, so the blocking wait in startLauncher
        // does not hold the UI thread on this path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (EmmUtil.isOpenEMM) {
                    checkDPM();
                } else {
                    onInit(savedInstanceState);
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * If the receiver is already an active admin, init continues at once; otherwise activation is
     * requested and init resumes in onActivityResult.
     */
    private void checkDPM(){
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdminSample = new ComponentName(this, deviceAdminReceiver.class);
        if (!mDPM.isAdminActive(mDeviceAdminSample)) {
            getAdmin();
        } else {
            onInit(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * Uses the platform add-device-admin action with the receiver component and an explanation
     * text; the result comes back to onActivityResult under RESULT_ENABLE.
     */
    public void getAdmin() {
        Intent i = new Intent(
                "android.app.action.ADD_DEVICE_ADMIN");
        i.putExtra("android.app.extra.DEVICE_ADMIN",
                mDeviceAdminSample);
        i.putExtra("android.app.extra.ADD_EXPLANATION",
                "欢迎使用示例应用");

        startActivityForResult(i, RESULT_ENABLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null field shows a toast naming it and stops; if the user declined activation, the
        // splash closes without initialising.
        if (requestCode == RESULT_ENABLE) {
            if(mDPM == null){
                Toast.makeText(this, "mDPM",Toast.LENGTH_LONG).show();
                return;
            }
            if(mDeviceAdminSample ==null){
                Toast.makeText(this, "mDeviceAdminSample",Toast.LENGTH_LONG).show();
                return;
            }
            if (!mDPM.isAdminActive(mDeviceAdminSample)) {
                finish();
            } else {
                Toast.makeText(this, "激活成功",Toast.LENGTH_LONG).show();
                onInit(savedInstanceState);
            }
        }
    }

    /**
     * With intoSetting true it runs an SSO action; with false it opens the guide or load screen.
     * toStart and the login listener only pass false.
     */
    public void startLauncher(boolean intoSetting) {
        SharedPreferences sp = getSharedPreferences(
                "umservice_configure", MODE_PRIVATE);
        final String autoLogin = sp.getString("AUTOLOGIN", "");
        if (intoSetting) {
            UMEventArgs args = new UMEventArgs(this);
            args.put("viewid", "com.galnovex.ma.controller.CustomerController");
            args.put("action", "load");
            SettingInfo setting = SettingHelper.getSetting(this);
            // Fills the {0} and {1} placeholders with the stored user and password to build the
            // JSON params of the SSO request.
            args.put("params", StringFormat.format("{\"user\":\"{0}\",\"pass\":\"{1}\"}", setting.getUser(),setting.getPasswd()));
            // The SSO result is delivered to UAPStartToken.execute, or to error on failure.
            args.put("callback_object", new UAPStartToken(this,args));
            args.put("accessurl", "umserver/SSOLogin/");
            args.put("tp", "none");
            UMService.callAction(args);
        } else {
            shared = getSharedPreferences("UAPHomeConfigure", MODE_PRIVATE);
            Intent intent;
            if (shared.getBoolean(KEY_GUIDE, true)) {
                intent = new Intent(this, UAPGuide.class);
            } else {
                intent = new Intent(this, UAPLoad.class);
            }
            PhoneInfo phoneInfo = new PhoneInfo(context);
            String emmparams = EMMRequestParam.getEmmParams(phoneInfo);
            // commit writes synchronously, so both param strings are stored in UAPHomeConfigure
            // before the next screen starts.
            shared.edit().putString("emmparams", emmparams).commit();
            String maParams = EMMRequestParam.getMaParams(phoneInfo);
            shared.edit().putString("maparams", maParams).commit();
            /**
             * 欢迎页至少显示1.5秒
             */
            while(System.currentTimeMillis()-startTime<1500){
                // Sleeps in 100 ms steps on the calling thread. For example, if startTime was 0
                // and this point is reached at 400 ms, the loop sleeps about 11 times before
                // moving on.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens MALoginActivity with the intosetting extra and closes the splash.
     */
    private void gotoMAConfigure2Activity(boolean toSetting) {
        Intent intent = new Intent(this, MALoginActivity.class);
        intent.putExtra("intosetting", toSetting);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast,R.anim.slide_out_bottom);
        finish();
    }


    @Override
    public void onAfterInit() {

    }

    /**
     * Handles the SSO login result: a non-empty massotoken opens Portal, and anything else falls
     * back to the login screen.
     */
    @SuppressWarnings("unused")
    private class UAPStartToken extends SimpleServiceCallback {

        protected static final int SYNC_SSOAPPS = 168168;

        public UAPStartToken(UMActivity context) {
            super(context);
        }

        public UAPStartToken(UMActivity context, UMEventArgs args) {
            super(context, args);
        }

        @Override
        public void error(String errorcode, String error) {

            // Every SSO failure opens the login screen with intosetting false.
            gotoMAConfigure2Activity(false);
        }

        @Override
        public void execute(JSONObject json) {
            String masssoToken = json.optString("massotoken");
            // A missing or empty token is routed through error, so it ends on the login screen.
            if (Common.isEmpty(masssoToken)) {
                error("0", "no token");
                return;
            }
            Intent mIntent = new Intent(getActivity(), Portal.class);
            getActivity().startActivity(mIntent);
            getActivity().finish();
            // The login flag is set only after Portal has been started and the splash finished.
            UAPToken.ISLOGIN = true;
        }

    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        startTime=System.currentTimeMillis();
        if (EmmUtil.isOpenEMM) {
            // GPS is turned on only when UAPHomeHelper.getBprotected returns false.
            boolean isPro = UAPHomeHelper.getBprotected(UAPHomeStart.this);
            if(!isPro){
                EmmUtil.openGPS(context,1);
            }
            Intent intentEMM = new Intent();
            // setPackage restricts the service intent to this app's own package.
            intentEMM.setAction("android.intent.action.EMMService");
            intentEMM.setPackage(context.getPackageName());
            startService(intentEMM);

            Intent intentWatch = new Intent();
            intentWatch.setAction("android.intent.action.WatchService");
            intentWatch.setPackage(context.getPackageName());
            startService(intentWatch);

        } else {
            Log.i(TAG, "Emm关闭");
        }
        toStart();
    }
    /**
     * For the "locklogin" style, the lock-pattern screen runs first and its result decides the
     * next step; any other style goes straight to startLauncher(false).
     */
    private void toStart() {
        String loginStyle=UAPHomeHelper.getLoginStyle(this);
        if ("locklogin".equals(loginStyle)) {
            Intent intent = new Intent(this, com.way.locus.LoginActivity.class);
            setOnUMActivityResultListener(new OnUMActivityResultListener() {
                @Override
                public void onUMActivityResult(UMActivity activity,
                                               int requestCode, int resultCode, Intent data) {
                    // On success startLauncher(false) runs, and because the result is not the
                    // error code, the else branch below also calls finish.
                    if(requestCode==LOGIN_CODE&&resultCode== Success_Code){
                        startLauncher(false);
                    }
                    // On the error code, login falls back to MALoginActivity and the stored style
                    // is reset to "login", so the next start skips the pattern screen. Any other
                    // result just closes the splash.
                    if(requestCode==LOGIN_CODE&&resultCode== Success_Code_ERR){
                        gotoMAConfigure2Activity(false);
                        UAPHomeHelper.setLoginStyle(UAPHomeStart.this, LOGIN);
                        finish();
                    }else{
                        finish();
                    }
                }
            });
            startActivityForResult(intent,LOGIN_CODE);
        } else {
            startLauncher(false);
        }
    }
    /**
     * Request code matched by the listener above.
     */
    private final static int LOGIN_CODE = 1717;//登录请求码
    /**
     * Local aliases of the public SUCCESS and SUCCESS_ERROR codes, which the lock screen is
     * expected to return.
     */
    private static final int Success_Code = SUCCESS;
    private static final int Success_Code_ERR = SUCCESS_ERROR;
    @Override
    public String getContextName() {
        return null;
    }

    @Override
    public String getNameSpace() {
        return null;
    }

    @Override
    public String getControllerName() {
        return null;
    }

}
