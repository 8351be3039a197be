/*
 * Builds server URLs for device-management requests and hands them, with JSON bodies, to
 * EmmUtil.getRequest. It also starts or stops this app's background services by intent action. A
 * host constructor fixes the scheme and emmServiceAddress, and most instance request methods join
 * these with fixed paths. cancelUser and startStrategy take their base from EmmUtil.getEmmHost
 * instead, and appreport takes it from its caller. Before starting a service, the service methods
 * assign static url fields on the service classes. Two static helpers persist a bprotected flag in
 * the UAPHomeConfigure preferences, the same file and key PhoneInfo reads.
 */
package com.galnovex.uap.emm.util;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovex.uap.emm.IUAPEMMService;
import com.galnovex.uap.emm.service.IUAPStrategyGroupService;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.um.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: EnterpriseMobileManager.java
 * @Package com.galnovex.uap.emm.util
 */
public class EnterpriseMobileManager {


    private SharedPreferences sp;

    private Context context;
    /**
     * http is the scheme written before "://" in built URLs; it stays "http" when the one- or
     * three-argument constructor is used.
     */
    private String host, port, http = "http";
    /**
     * The single-argument constructor leaves this null, and string concatenation then renders it
     * as "null". So registerUser, registerUserNone, verifyRegist, exBprotected and the
     * group-service methods need one of the host constructors.
     */
    private String emmServiceAddress;
    private String serviceAction = "android.intent.action";
    private static final String TAG = "EnterpriseMobileManager";


    /**
     * Leaves host, port and emmServiceAddress unset; enough for cancelUser, closeStrategy and
     * startStrategy, which get their host from EmmUtil.getEmmHost or need none.
     */
    public EnterpriseMobileManager(Context context) {
        this.context = context;
    }

    public EnterpriseMobileManager(Context context,String host,String port) {
        this.context = context;
        this.host = host;
        this.port = port;
        // Always joins with a colon, e.g. host "srv" and port "8080" give "srv:8080".
        emmServiceAddress = host+":"+port;
    }

    public EnterpriseMobileManager(Context context,String host,String port,String http) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.http = http;
        // Starts as host:port; the check below replaces it with the bare host only for the scheme
        // "https", e.g. "srv" and "443" with "https" give "srv", while "http" keeps "srv:443".
        emmServiceAddress = host+":"+port;
        if (!TextUtils.isEmpty(http)) {
            this.http = http;
            if ("https".equals(http)) {
                emmServiceAddress = host;
            }
        }

    }

    /**
     * 用户云端登录验证
     *  @param info
     *            用户登录信息
     *  @param serverhost
     *            服务器地址
     *  @param serverport
     *            服务器端口
     *  @param connectTime
     *            如果没有网络则在connecttime 的时间后取消连接
     *  @param callBack
     */

    public void maUserLogin(String info, String userName, String passWord, String serverhost,
                            String serverport, int connectTime, HttpCallback callBack) throws Exception {
        // Throws JSONException if info is not a JSON object. Credentials are merged into that
        // object before it is serialized as the request body.
        JSONObject json = new JSONObject(info);
        EMMRequestParam.setMaUser(json,userName,passWord);
        // Targets serverhost:serverport passed by the caller, not emmServiceAddress, and always
        // includes the port, even when the scheme is https.
        maUserLogin(http + "://" + serverhost + ":" + serverport + "/umserver/SSOLogin", json.toString(), connectTime, callBack);
    }

    public void setServicePackage(String servicePackage) {
        this.serviceAction = servicePackage;
    }

    /**
     * 用户设备登记   如果有企业，直接登记在这个企业。
     *
     * @param info
     * @param emmusercode
     * @param emmpasswd
     * @param eid
     * @param connectTime
     * @param callBack
     * @throws Exception
     */
    public void registerUser(String info, String emmusercode, String emmpasswd, String eid, int connectTime, HttpCallback callBack) throws Exception {
        // Follows the same pattern as maUserLogin: parse the caller's JSON, add credentials and
        // the enterprise id, then send it to /mobem/deviceinfo/report on emmServiceAddress.
        JSONObject json = new JSONObject(info);
        EMMRequestParam.setEmmUser(json,emmusercode,emmpasswd);
        EMMRequestParam.setEnterpriseID(json,eid);
        registerUser(http + "://" + emmServiceAddress + "/mobem/deviceinfo/report", json.toString(), connectTime, callBack);

    }

    /**
     * 用户设备登记  需要基本信息，设备的扩展信息可以为空
     * @param usercode 用户名
     * @param passwd 用户密码
     * @param enterpriseID  企业Id
     * @param connectTime  链接时间延迟
     * @param callBack 返回的值
     * @throws Exception
     */
    public void registerUserNone(String usercode, String passwd, String enterpriseID, int connectTime, HttpCallback callBack) throws Exception {
        // The body comes from a freshly built PhoneInfo instead of caller JSON. Its constructor
        // reads device data and, while the stored bprotected flag is false, lists all installed
        // apps, all on the calling thread.
        PhoneInfo phoneinfo = new PhoneInfo(context);
        phoneinfo.setUsercode(usercode);
        phoneinfo.setEnterpriseID(enterpriseID);
        phoneinfo.setPasswd(passwd);
        String info =EMMRequestParam.getEmmParams(phoneinfo);
        // Uses the /autoreport path, where the JSON overload above uses /report.
        registerUser(http + "://" + emmServiceAddress + "/mobem/deviceinfo/autoreport", info, connectTime, callBack);

    }

    /**
     * 用户登录参数及请求
     *
     * @param url         :       URL
     * @param params      :       参数(包含用户名密码)
     * @param connectTime :       连接超时时间
     * @throws Exception :       异常
     */
    private void maUserLogin(String url, String params, int connectTime, HttpCallback callBack) throws Exception {
        // Matches the private registerUser: both pass "des" as the second argument to
        // EmmUtil.getRequest, while the other requests here pass "none".
        EmmUtil.getRequest(url, "des", params, connectTime, callBack);
    }

    /**
     * 用户登记参数及请求
     *
     * @param url         URL
     * @param params      :参数
     * @param connectTime 连接超时时间
     * @param callBack
     * @throws Exception
     */
    private void registerUser(String url, String params, int connectTime, HttpCallback callBack) throws Exception {
        EmmUtil.getRequest(url, "des", params, connectTime, callBack);
    }

    /**
     * 用户应用程序信息上报  包含用户的设备信息和设备的应用程序信息。
     *
     * @param context
     * @param host
     * @param phoneInfo
     * @param connectTime
     * @param callBack
     * @throws Exception
     */
    public static void appreport(Context context, String host, PhoneInfo phoneInfo, int connectTime, HttpCallback callBack) throws Exception {
        // Being static, it appends only the path to host, so host must already carry the scheme
        // and any port.
        String param = EMMRequestParam.getEmmParams(phoneInfo);
        EmmUtil.getRequest(host + "/mobem/deviceinfo/appreport", "none", param, connectTime, callBack);
    }

    /**
     * 检测用户是否注册
     *
     * @param uuid：         随机生产的数字
     * @param connectTime
     * @param callBack
     * @throws Exception
     */
    public void verifyRegist(String uuid, int connectTime, HttpCallback callBack) throws Exception {
        // Body is {"uuid": uuid, "style": "android"}, sent to /autoreportcheck on
        // emmServiceAddress.
        String verfit = http + "://" + emmServiceAddress + "/mobem/deviceinfo/autoreportcheck";
        Log.i("verifyRegist", "url :" + verfit);
        JSONObject objRegist = new JSONObject();
        objRegist.put("uuid", uuid);
        objRegist.put("style", "android");
        EmmUtil.getRequest(verfit, "none", objRegist.toString(), connectTime, callBack);
    }



    /**
     * 开启ＢＰＲＯＴＥＣＴＥＤ模式
     *
     * @param bprotected
     * @param deviceId
     * @param connectTime
     * @param callback
     * @throws Exception
     */

    public void exBprotected(String bprotected, String deviceId, int connectTime, HttpCallback callback) throws Exception {
        String bpro = http + "://" + emmServiceAddress + "/mobem/deviceinfo/swicthprotect";
        Log.i("verifyRegist", "url :" + bpro);
        // The caller's bprotected string is sent as is. This does not touch the local flag stored
        // by setBprotected.
        JSONObject json = new JSONObject();
        json.put("deviceid", deviceId);
        json.put("bprotected", bprotected);
        EmmUtil.getRequest(bpro, "none", json.toString(), connectTime, callback);

    }

    /**
     * 注销接口
     *
     * @param userName
     * @param connectTime
     * @param callBack
     * @throws Exception
     */
    public void cancelUser(String userName, int connectTime, HttpCallback callBack) throws Exception {
        // Only the deviceid of this new PhoneInfo reaches the body (see getLogoutParams). The base
        // URL comes from EmmUtil.getEmmHost, not from the constructor fields.
        PhoneInfo phoneInfo = new PhoneInfo(context);
        phoneInfo.setUsercode(userName);
        String host = EmmUtil.getEmmHost(context);
        Log.i(TAG, "cancelUser:" + host + "/mobem/deviceinfo/logout");
        EmmUtil.getRequest(EmmUtil.getEmmHost(context) + "/mobem/deviceinfo/logout", "none", getLogoutParams(phoneInfo), connectTime, callBack);

    }

    /**
     * 关闭Emm服务
     *
     */
    public void closeStrategy() {

        // Both stop intents are sent regardless of whether the services are running. setPackage
        // limits the implicit action to this app, mirroring startStrategy.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.IUAPEMMService");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);

        Intent intentWatch = new Intent();
        intentWatch.setAction("android.intent.action.IUAPWatchService");
        intentWatch.setPackage(context.getPackageName());
        context.stopService(intentWatch);

    }

    /**
     * 启动Emm服务
     *
     * @param mDeviceComponentName
     * @param selectTime
     * @return
     */
    public String startStrategy(ComponentName mDeviceComponentName, long selectTime) {
        // While EmmUtil.isOpenEMM is false, nothing is started and a status string is returned
        // instead.
        if (!EmmUtil.isOpenEMM) {
            return "Emm关闭";
        }
        // The static fields are assigned before startService, so they already hold the strategy
        // URL and admin component when the start intent is sent.
        IUAPEMMService.url = EmmUtil.getEmmHost(context) + "/mobem/push/strategy";
        IUAPEMMService.mDeviceComponentName = mDeviceComponentName;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.IUAPEMMService");
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        Intent intentWatch = new Intent();
        intentWatch.setAction("android.intent.action.IUAPWatchService");
        intentWatch.setPackage(context.getPackageName());
        context.startService(intentWatch);
        return "已经打开";
    }

    /**
     * Writes synchronously with commit. The return value is always true, whatever commit reports.
     * PhoneInfo.init reads this key to decide whether to collect the app list.
     */
    public static boolean setBprotected(Context context, boolean bprotected) {
        SharedPreferences userInfo = context.getSharedPreferences(
                "UAPHomeConfigure", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putBoolean("bprotected", bprotected);
        edit.commit();
        return true;
    }

    public static boolean getBprotected(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(
                "UAPHomeConfigure", Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        return userInfo.getBoolean("bprotected", false);
    }

    public void startGroupService(long  syncTime){
        // Assigns the isPrivacy URL on the service class before the start intent is sent.
        IUAPStrategyGroupService.url = http+"://" + emmServiceAddress + "/mobem/push/isPrivacy";
        Intent intentGroup=new Intent();
        intentGroup.setAction("android.intent.action.IUAPStrategyGroupService");
        intentGroup.setPackage(context.getPackageName());
        context.startService(intentGroup);
    }

    public void closseGroupService(long  syncTime){
        // Reassigns the same URL, then stops the group service.
        IUAPStrategyGroupService.url = http+"://" + emmServiceAddress + "/mobem/push/isPrivacy";
        Intent intentGroup=new Intent();
        intentGroup.setAction("android.intent.action.IUAPStrategyGroupService");
        intentGroup.setPackage(context.getPackageName());
        context.stopService(intentGroup);
    }


    public static void startCommandServices(Context context,long helperpause){
        // If EmmUtil.isWorkedServices reports the action running, the call only logs. Otherwise it
        // starts the service with helperpause under the extra key "selp", so repeated calls do not
        // send a second start.
        boolean numbers = EmmUtil.isWorkedServices(context,"android.intent.action.IUAPCommandService");
        if (numbers){
            Log.i("EnterpriseMobileManager",  "isrun");
        }else{
            Intent intentCommand = new Intent();
            intentCommand.setAction("android.intent.action.IUAPCommandService");
            intentCommand.setPackage(context.getPackageName());
            intentCommand.putExtra("selp",helperpause);
            context.startService(intentCommand);
        }



    }
    /**
     * Sends the stop unconditionally, without the running check used when starting.
     */
    public static void closeCommandServices(Context context){
        Intent intentCommand = new Intent();
        intentCommand.setAction("android.intent.action.IUAPCommandService");
        intentCommand.setPackage(context.getPackageName());
        context.stopService(intentCommand);
    }


    /**
     * 开启设备管理
     *
     * @param componentDeviceAdmin
     */
    public static void openAdmin(ComponentName componentDeviceAdmin, Activity activity, int REQUEST_ENABLE) {
        // If the component is not yet an active admin, opens the system add-admin screen with
        // REQUEST_ENABLE as request code, so the answer arrives in the activity's
        // onActivityResult. Otherwise it only shows a toast.
        DevicePolicyManager mDPM = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean isActive = mDPM.isAdminActive(componentDeviceAdmin);
        if (!isActive) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentDeviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "欢迎使用 " + " 移动管理平台");
            activity.startActivityForResult(intent, REQUEST_ENABLE);
        } else {
            Toast.makeText(activity, "已经激活", Toast.LENGTH_SHORT).show();
        }
    }

    private String getLogoutParams(PhoneInfo phoneInfo) {

        // If put throws, the exception is printed and the body is "{}".
        JSONObject json = new JSONObject();

        try {
            json.put("deviceid", phoneInfo.getDeviceid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();

    }

}
