/*
 * Gathers device facts for the registration and report requests. The constructors read the app
 * version, display metrics, a device JSON from UMDevice, the SSID and the stored bprotected flag.
 * Most getters query live values on each call: telephony, memory, storage, root status, or keys of
 * that device JSON. While the stored flag is false, init also fills listJsonObjects with one JSON
 * object per installed app through AppInfoProvider. Only the one-argument constructor registers a
 * battery receiver, so level stays 0 for instances built with a trackflag.
 */
package com.galnovex.uap.emm.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.uap.emm.RootManager;
import com.galnovex.uap.emm.lockapk.AppInfo;
import com.galnovex.uap.emm.lockapk.AppInfoProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.DONUT)
public class PhoneInfo {


    /**
     * toString prints these fields directly. Values that getters return without storing, such as
     * phone number, memory and root status, show their initial "" there, as does any field whose
     * getter has not run yet.
     */
    private String usercode = "";
    private String phonenumber = "";
    private String memory = "";
    private String storage = "";
    private String batteryleft = "";
    private String devicename = "";
    private String model = "";
    private String style = "";
    private String os = "";
    private String osversion = "";
    private String deviceid = "";
    private String imei = "";
    private String uuid = "";
    private String wifimac = "";
    private String wifiip = "";
    private String cpu = "";
    private String screensize = "";
    private String screenresolution = "";
    private String pixeldensity = "";
    private String batteryvoltage = "";
    private String batterycapacity = "";
    private String wifiprotocol = "";
    /**
     * The only field with a non-empty default; nothing in this class changes it.
     */
    private String bluetoothprotocol = "Y";
    private String frontcameraresolution = "";
    private String rearcameraresolution = "";
    private String gyro = "";
    private String orientationsensor = "";
    private String distancesensors = "";
    private String lightsensor = "";
    private String compass = "";
    private String rooted = "";
    private String managestatus = "";
    private String devicestatus = "";
    private String mdmversion = "";
    private  String mdmversioncode = "";
    /**
     * init sets this to "Y" or "N" from the stored flag; setBprotected can replace it afterwards.
     */
    private String bprotected = "";
    private String ssid = "";
    private String trackflag = "";
    private String enterpriseID = "";
    private String passwd = "";
    /**
     * Stays null until getAppName runs, either from init or from a caller. Because getAppName
     * appends, calling it twice on one instance repeats every app.
     */
    private List<JSONObject> listJsonObjects;

    /**
     * Keeps this empty object if UMDevice.getDeviceInfo throws. The devinfo-backed getters then
     * print a JSONException and return their previous value, initially "".
     */
    private JSONObject devinfo = new JSONObject();
    Context context;
    SharedPreferences shared;
    TelephonyManager telephonyManager = null;
    ActivityManager am = null;
    ActivityManager.MemoryInfo mi = null;
    String tmDevice, tmSerial, tmPhone, androidId;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters on the first delivery, so level is captured once per instance.
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // state without waiting for a change.
            context.unregisterReceiver(this);

            // Stores the raw EXTRA_LEVEL value, or 0 when the extra is absent.
            PhoneInfo.this.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Log.v("level", "level :" + PhoneInfo.this.level);

        }
    };
    /**
     * Written in the receiver callback, which arrives on the main thread after registration. Until
     * then, and always with the trackflag constructor, it is 0.
     */
    int level;

    public PhoneInfo(Context context) {
        this.context = context;
        shared = context.getSharedPreferences(
                "UAPHomeConfigure", Context.MODE_PRIVATE);
        try {
            // A failed registration is swallowed, leaving level at 0; init still runs.
            context.registerReceiver(this.batteryReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
        }
        init(context);
    }

    public PhoneInfo(Context context, String trackflag) {
        this.context = context;
        shared = context.getSharedPreferences(
                "UAPHomeConfigure", Context.MODE_PRIVATE);
        init(context);
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getTrackflag() {
        // Re-read from preferences on each call; "0" when the key is absent.
        trackflag = shared.getString("trackflag", "0");
        return trackflag;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getSsid() {
        Log.v("ssid", ": " + ssid);
        return ssid;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getEnterpriseID() {
        return enterpriseID;
    }

    public void setEnterpriseID(String enterpriseID) {
        this.enterpriseID = enterpriseID;
    }

    public String getBprotected() {
        return bprotected;
    }

    public void setBprotected(String bprotected) {
        this.bprotected = bprotected;
    }

    public List<JSONObject> getListJsonObjects() {
        return listJsonObjects;
    }

    public void setListJsonObjects(List<JSONObject> listJsonObjects) {
        this.listJsonObjects = listJsonObjects;
    }

    private void init(Context context) {
            PackageManager manager = context.getPackageManager();
        try {
            // If this package cannot be found, mdmversion and mdmversioncode keep their ""
            // defaults.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            mdmversion = versionName;
            mdmversioncode = String.valueOf(versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // A single MemoryInfo that getMemory refills in place on each call.
        mi = new ActivityManager.MemoryInfo();
        try {
            devinfo = UMDevice.getDeviceInfo(context);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Both fields take the display density as text, e.g. "2.0"; screensize is width x height
        // in pixels, e.g. "1080 x 1920".
        pixeldensity = this.context.getResources().getDisplayMetrics().density + "";

        screenresolution = this.context.getResources().getDisplayMetrics().density + "";
        screensize = this.context.getResources().getDisplayMetrics().widthPixels + " x " + this.context.getResources().getDisplayMetrics().heightPixels;

        if (shared != null) {
            // With the flag unset or false, bprotected is "N" and the installed-app list is
            // gathered now. With it true, no list is built and listJsonObjects stays null.
            if (!shared.getBoolean("bprotected", false)) {
                bprotected = "N";
                getAppName(this.context);
            } else {
                bprotected = "Y";

            }
        }

        // Read once at construction; getSsid returns this stored value.
        ssid =  UMDevice.getSsid(this.context);

    }


    public String getUsercode() {

        return this.usercode;
    }

    /**
     * 电话号码
     *
     * @return
     */
    public String getPhonenumber() {
        // An empty or null line number gives "".
        if (TextUtils.isEmpty(telephonyManager.getLine1Number())) {
            return "";
        } else {
            return telephonyManager.getLine1Number();

        }
    }

    /**
     * 内存
     *
     * @return
     */
    public String getMemory() {

        // Sizes are truncated to whole MB by integer division. E.g. availMem 1536 MB and totalMem
        // 4096 MB give busy 2560 and rate 62.5.
        am.getMemoryInfo(mi);
        // 当前系统的剩余内存大小
        long freeSize = (mi.availMem / 1024) / 1024;
        // 内存总量
        long allSize = (mi.totalMem / 1024) / 1024;
        // 内存使用量
        long busySize = allSize - freeSize;

        // 使用率
        float userRate = (float) 100 * (allSize - freeSize) / allSize;

        // The ".00" pattern keeps two decimals and drops a leading zero. With the numbers above, f
        // is 4.0 and the result is "62.50% 2560.00M已用  4.00G".
        DecimalFormat dformat = new DecimalFormat(".00");
        float f = allSize;
        f = f / 1024;
        String total = "";
        if (f > 0) {
            total = dformat.format(f) + "G";
        } else {
            total = dformat.format(allSize) + "M";
        }
        return dformat.format(userRate) + "% " + dformat.format(busySize)
                + "M已用  " + total;
    }

    /**
     * 储存容量
     *
     * @return
     */
    public String getStorage() {
        float totalsize = TotalMemory();
        float busysize = BusyMemory();
        String total = "";
        // A total of 0 MB is taken to mean no external storage, and only the message is returned.
        if (totalsize == 0) {
            return "SD卡不存在";
        } else {
            DecimalFormat dformat = new DecimalFormat(".00");
            float f = totalsize;
            f = f / 1024;

            if (f > 0) {
                total = dformat.format(f) + "G";
            } else {
                total = dformat.format(totalsize) + "MB";
            }

            // Stats the storage again for the percentage. E.g. total 32768 MB and busy 8192 MB
            // give "25.00% 8192.00M已用  32.00G".
            return dformat.format((float) (BusyMemory() * 100) / TotalMemory())
                    + "% " + dformat.format(busysize) + "M已用  " + total;
        }

    }

    /**
     * 已经使用的存储空间
     *
     * @return
     */
    public float BusyMemory() {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Casting to float before multiplying keeps large products, e.g. 4096-byte blocks times
        // 2,000,000 blocks, from overflowing int.
        float blocSize = (float) statfs.getBlockSize(); // 获得一个扇区的大小

        float availaBlock = (float) statfs.getAvailableBlocks(); // 获取可供程序使用的扇区的数量

        // Depends on TotalMemory, so each call stats the external storage root twice.
        return TotalMemory() - (availaBlock * blocSize / (1024 * 1024)); // 总量减去可用量，单位MB

    }

    /**
     * 获取存储空间的总空间
     *
     * @return
     */
    public float TotalMemory() {
        StatFs statfs = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        float blocSize = (float) statfs.getBlockSize(); // 获得扇区的大小

        // 获得sd卡上扇区的总数
        float totalBlocks = (float) statfs.getBlockCount();

        // E.g. 8,388,608 blocks of 4096 bytes give 32768 MB.
        return (totalBlocks * blocSize) / (1024 * 1024); // 计算标准大小，使用单位MB，除以1024*1024
    }

    /**
     * 电池剩余量
     *
     * @return
     */
    public String getBatteryleft() {

        // E.g. level 85 gives "85%"; before the battery broadcast arrives it gives "0%".
        batteryleft = level + "%";
        return batteryleft;
    }

    /**
     * 设备名称
     *
     * @return
     */
    public String getDevicename() {
        try {
            devicename = android.os.Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicename;
    }

    /**
     * 生产型号
     *
     * @return
     */
    public String getModel() {
        try {
            // Each devinfo-backed getter rereads its key on every call; a missing key prints the
            // exception and leaves the last value in place.
            model = devinfo.getString("model");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 操作系统
     *
     * @return
     */
    public String getOs() {
        try {
            os = devinfo.getString("os");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return os;
    }

    /**
     * 操作系统版本
     *
     * @return
     */
    public String getOsversion() {
        try {
            osversion = devinfo.getString("version_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return osversion;
    }

    public String getStyle() {
        return "android";
    }

    /**
     * 设备唯一标示
     *
     * @return
     */
    public String getDeviceid() {
        try {
            // Stores into deviceid, the same field getUuid writes.
            deviceid = devinfo.getString("deviceid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceid;
    }

    public String getImei() {

        imei = DeviceAndroidIdFactory.getDeviceId(context);

        return imei;
    }

    /**
     * wifi mac地址
     *
     * @return
     */
    public String getWifimac() {
        try {
            wifimac = devinfo.getString("wfaddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wifimac;
    }

    /**
     * wifi的ip地址
     *
     * @return
     */
    public String getWifiip() {
        try {
            // Any exception, not only a JSON one, yields "".
            wifiip = UMDevice.getWifiIP(context);
        } catch (Exception e) {
            wifiip="";
        }
        return wifiip;
    }

    /**
     * CPU型号
     *
     * @return
     */
    public String getCpu() {
        try {
            cpu = devinfo.getString("cpu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cpu;
    }

    /**
     * 返回设备Id
     *
     * @return
     */
    public String getUuid() {
        try {
            // Reads the same "deviceid" key as getDeviceid and writes the deviceid field, so the
            // uuid field keeps "".
            deviceid = devinfo.getString("deviceid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceid;
    }

    /**
     * 屏幕尺寸
     *
     * @return
     */
    public String getScreensize() {
        return screensize;
    }

    /**
     * 屏幕分辨率
     *
     * @return
     */
    public String getScreenresolution() {
        return screenresolution;
    }

    /**
     * 屏幕像素密度
     *
     * @return
     */
    public String getPixeldensity() {
        return pixeldensity;
    }


    /**
     * 电池电压
     *
     * @return
     */
    public String getBatteryvoltage() {
        return batteryvoltage;
    }

    /**
     * 电池容量
     *
     * @return
     */
    public String getBatterycapacity() {
        return batterycapacity;
    }


    /**
     * WIFI协议
     *
     * @return
     */
    public String getWifiprotocol() {
        return wifiprotocol;
    }


    /**
     * 蓝牙协议
     *
     * @return
     */
    public String getBluetoothprotocol() {

        return bluetoothprotocol;
    }


    /**
     * 前置摄像头分辨率
     *
     * @return
     */
    public String getFrontcameraresolution() {
        return frontcameraresolution;
    }


    /**
     * 后置摄像头分辨率
     *
     * @return
     */
    public String getRearcameraresolution() {
        return rearcameraresolution;
    }


    /**
     * 陀螺仪
     *
     * @return
     */
    public String getGyro() {
        return gyro;
    }


    /**
     * 方向传感器
     *
     * @return
     */
    public String getOrientationsensor() {
        return orientationsensor;
    }


    /**
     * 距离传感器
     *
     * @return
     */
    public String getDistancesensors() {
        return distancesensors;
    }


    /**
     * 光线传感器
     *
     * @return
     */
    public String getLightsensor() {
        return lightsensor;
    }


    /**
     * 指南针
     *
     * @return
     */
    public String getCompass() {
        return compass;
    }


    /**
     * Root情况
     *
     * @return
     */
    public String getRooted() {
        // Computed on each call; the rooted field is not updated.
        if (RootManager.isRooted()) {
            return "Y";

        }

        return "N";
    }


    /**
     * MDM管理状态
     *
     * @return
     */
    public String getManagestatus() {
        return managestatus;
    }

    /**
     * 设备在线离现
     *
     * @return
     */
    public String getDevicestatus() {
        return devicestatus;


    }

    /**
     * MDM的版本号
     *
     * @return
     */
    public String getMdmversioncode() {
        return mdmversioncode;
    }


    public String getMdmversion() {
        return mdmversion;
    }


    public JSONObject getDevinfo() {
        return devinfo;
    }


    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }


    public ActivityManager getAm() {
        return am;
    }


    public ActivityManager.MemoryInfo getMi() {
        return mi;
    }


    public BroadcastReceiver getBatteryReceiver() {
        return batteryReceiver;
    }


    public int getLevel() {
        return level;
    }


    public void setStorage(String storage) {
        this.storage = storage;
    }


    /**
     * The provider is built once per instance from the first context passed. Each call appends one
     * object per installed app with the keys packagename, name, version, app_size and author. An
     * app whose put fails is skipped, and the list is returned.
     */
    public List<JSONObject> getAppName(Context context) {
        //得到系统所有已安装的应用程序
        if (provider == null) {
            provider = new AppInfoProvider(context);
        }
        if (listJsonObjects == null) {
            listJsonObjects = new ArrayList<JSONObject>();
        }
        // Replaced on each call with the provider's current list.
        appInfos = provider.getAllApps();
        for (int i = 0; i < appInfos.size(); i++) {

            JSONObject object = new JSONObject();
            try {
                object.put("packagename", appInfos.get(i).getPackname());
                object.put("name", appInfos.get(i).getAppname());
                object.put("version", appInfos.get(i).getVersion());
                object.put("app_size", appInfos.get(i).getApp_size());
                object.put("author", appInfos.get(i).getAuthor());
                listJsonObjects.add(object);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            Log.i("yyy", "appInfos :" + appInfos.get(i).getPackname());
        }
        return listJsonObjects;

    }

    private List<AppInfo> appInfos;
    private AppInfoProvider provider;

    @Override
    public String toString() {
        // Also prints context, the managers and the receiver through their own toString.
        // Getter-computed fields show only what their last call stored.
        return "PhoneInfo [usercode=" + usercode +
                ", phonenumber=" + phonenumber +
                ", memory=" + memory +
                ", storage=" + storage +
                ", batteryleft=" + batteryleft +
                ", devicename=" + devicename +
                ", model=" + model +
                ", style=" + style +
                ", os=" + os +
                ", osversion=" + osversion +
                ", deviceid=" + deviceid +
                ", imei=" + imei +
                ", uuid=" + uuid +
                ", wifimac=" + wifimac +
                ", wifiip=" + wifiip +
                ", cpu=" + cpu +
                ", screensize=" + screensize +
                ", screenresolution=" + screenresolution +
                ", pixeldensity=" + pixeldensity +
                ", batteryvoltage=" + batteryvoltage +
                ", batterycapacity=" + batterycapacity +
                ", wifiprotocol=" + wifiprotocol +
                ", bluetoothprotocol=" + bluetoothprotocol +
                ", frontcameraresolution=" + frontcameraresolution +
                ", rearcameraresolution=" + rearcameraresolution +
                ", gyro=" + gyro +
                ", orientationsensor=" + orientationsensor +
                ", distancesensors=" + distancesensors +
                ", lightsensor=" + lightsensor +
                ", compass=" + compass +
                ", rooted=" + rooted +
                ", managestatus=" + managestatus +
                ", devicestatus=" + devicestatus +
                ", mdmversion=" + mdmversion +
                ", devinfo=" + devinfo +
                ", context=" + context +
                ", telephonyManager=" + telephonyManager +
                ", am=" + am +
                ", mi=" + mi +
                ", tmDevice=" + tmDevice +
                ", tmSerial=" + tmSerial +
                ", tmPhone=" + tmPhone +
                ", androidId=" + androidId +
                ", batteryReceiver=" + batteryReceiver +
                ", level=" + level +
                "]";
    }
}
