/*
 * Static helpers for the EMM client: POST and GET requests through HttpHelper, app-private file
 * storage, checks for installed packages and running services, and reading and writing server
 * addresses in the "UAPHomeConfigure" preferences. Most methods open that preferences file by
 * literal name and use literal keys that match the constants declared here. Credentials are kept
 * through UMSharedPreferences instead. setHost, setConfigURL and setUserInfo fill the values that
 * getHost, getEmmHost, getPreUrl, getConfigURL, couldGetCommand and openGPS read; until they run,
 * those readers build URLs with empty or "null" parts.
 */
package com.galnovex.uap.emm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovex.uap.emm.service.IUAPAmapLocationService;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.services.HttpHelper;
import com.galnovex.uap.um.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class EmmUtil
{
  public static final String TAG = "EnterpriseMobileManager";
  public static final String SWICTHPROTECT = "/mobem/deviceinfo/swicthprotect";
  public static final String REPORT = "/mobem/deviceinfo/report";
  public static final String APPREPORT = "/mobem/deviceinfo/appreport";
  public static final String AUTOREPORT = "/mobem/deviceinfo/autoreport";
  public static final String AUTOREPORTCHECK = "/mobem/deviceinfo/autoreportcheck";
  public static final String CANCELDEVICE = "/mobem/deviceinfo/logout";
  public static final String STRATEGYURL = "/mobem/push/strategy";
  public static final String LOCATIONURL = "/mobem/geo/report";
  public static final String SERVERURL = "/emmserver/config/list";
  /**
   * These four are non-final and can be reassigned at runtime by any caller.
   */
  public static String COMMAND = "";
  public static String DEVICESTIME = "appfeedback";
  public static String COMMANDTIME = "instructionFetchInter";
  public static String GPSTIME = "positionTrackInter";
  public static final String MALOGIN = "/umserver/SSOLogin";
  public static final boolean ISOPENLOG = true;
  public static final String PRIVACY = "privacy";
  public static final String IDENTIFIER = "trackflag";
  public static final String MAPASS = "pass";
  public static final String MAUSER = "user";
  public static final String MAHOST = "host";
  public static final String MAPORT = "port";
  public static final String CONFIGIP = "configip";
  public static final String CONFIGPORT = "configport";
  public static final String ENTERPRISEID = "enterpriseID";
  public static final String APPLOCK = "UAPHomeConfigure";
  /**
   * Shared static handle, reassigned by each method that uses it, so it holds the preferences of
   * the last context passed in.
   */
  public static SharedPreferences mSP;
  public static final String AGENTHOST = "agenthost";
  public static final String AGENTPORT = "agentport";
  public static final String AGENTUSER = "agentuser";
  public static final String AGENTPWD = "agentpwd";
  public static final String EMMHOST = "emmhost";
  public static final String EMMPORT = "emmport";
  public static final String EMMUSER = "emmusercode";
  public static final String EMMPWD = "emmpwd";
  public static final String EMMISHTTPS = "ishttps";
  public static final String EMMISOFFLINE = "isoffline";
  /**
   * openGPS checks this flag together with a stored EMM user before it starts location reporting.
   */
  public static boolean isOpenEMM = true;
  public static boolean isOpenGPS = false;

  public static String HTTP = "http";

  public static String HTTPS = "https";
  public static final String SLEEPSTR = "selp";
  public static final String SAVENAME = "EMM.json";

  /**
   * Sends the form fields tp and data by POST with a fixed timeout of 30000 ms, and returns
   * whatever HttpHelper.connect returns.
   */
  public static String getRequest(String url, String post, String data, HttpCallback callback)
    throws Exception
  {
    HttpHelper httpHelper = new HttpHelper();
    Map params = new HashMap();
    params.put("tp", post);
    params.put("data", data);
    return httpHelper.connect(url, params, HttpHelper.HttpMethod.POST, 30000, callback);
  }

  /**
   * Same as the method above, but time is given in seconds. For example, 15 becomes a 15000 ms
   * timeout.
   */
  public static String getRequest(String url, String post, String data, int time, HttpCallback callback)
    throws Exception
  {
    HttpHelper httpHelper = new HttpHelper();
    Map params = new HashMap();
    params.put("tp", post);
    params.put("data", data);
    return httpHelper.connect(url, params, HttpHelper.HttpMethod.POST, time * 1000, callback);
  }

  public static String getRequestMap(String url, Map<String, String> params, String post, int time, HttpCallback callback)
    throws Exception
  {
    HttpHelper httpHelper = new HttpHelper();
    // Only the exact lowercase string "post" selects POST. "POST", null or any other value gives
    // GET.
    HttpHelper.HttpMethod httpMethod = "post".equals(post) ? HttpHelper.HttpMethod.POST : HttpHelper.HttpMethod.GET;
    return httpHelper.connect(url, params, httpMethod, time * 1000, callback);
  }

  @SuppressLint("NewApi") public static void save(String data, String key, Context context)
  {
    try
    {
      // MODE_PRIVATE replaces any existing file with the same name, so each save overwrites the
      // earlier content.
      FileOutputStream outputStream = context.openFileOutput(key, Context.MODE_PRIVATE);
      outputStream.write(data.getBytes(Charset.forName("UTF-8")));
      outputStream.flush();
      outputStream.close();
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset.
   * Returns "" when the file is missing or the read fails.
   */
  public static String read(Context context, String key)
  {
    try
    {
      FileInputStream fileInputStream = context.openFileInput(key);
      byte[] buffer = new byte[1024];
      ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
      int length;
      while ((length = fileInputStream.read(buffer)) != -1) {
        tempStream.write(buffer, 0, length);
      }
      fileInputStream.close();
      tempStream.close();

      return new String(tempStream.toByteArray()); } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }return "";
  }

  public static boolean isAvilible(Context context, String packageName)
  {
    final PackageManager packageManager = context.getPackageManager();

    List pinfo = packageManager.getInstalledPackages(0);
    // Compares against every installed package without regard to case, so "Com.Example" matches
    // "com.example".
    for (int i = 0; i < pinfo.size(); i++) {
      if (((PackageInfo)pinfo.get(i)).packageName.equalsIgnoreCase(packageName))
        return true;
    }
    return false;
  }
  public static void runUiThread(final Activity context, final String message) {
    context.runOnUiThread(new Runnable()
    {
      @Override
      public void run() {
        // A duration of 0 equals Toast.LENGTH_SHORT.
        Toast.makeText(context, message, 0).show();
      }
    });
  }

  public static String getEmmHost(Context context)
  {
    SharedPreferences preferences = context.getSharedPreferences("UAPHomeConfigure", 0);
    String host = preferences.getString("emmhost", "");
    String port = preferences.getString("emmport", "");
    if (preferences.getBoolean("ishttps", false)) {
      return "https://" + host + ":" + port;
    }
    return "http://" + host + ":" + port;
  }

  public static boolean couldGetCommand(Context context)
  {
    boolean couldGetCommand = true;
    SharedPreferences isEMMShared = context.getSharedPreferences("UAPHomeConfigure", 0);
    UMSharedPreferences umShared = new UMSharedPreferences(context);
    String emmhost = isEMMShared.getString("emmhost", "");
    String emmport = isEMMShared.getString("emmport", "");
    String emmuser = umShared.getEMMUser();
    String emmpwd = umShared.getEMMPasswd();
    // True only when host, port, user and password are all non-empty.
    couldGetCommand = (!TextUtils.isEmpty(emmhost)) && (!TextUtils.isEmpty(emmport)) && (!TextUtils.isEmpty(emmuser)) && (!TextUtils.isEmpty(emmpwd));
    return couldGetCommand;
  }

  /**
   * Uses the MA host and port keys, but the same ishttps flag as the EMM address.
   */
  public static String getHost(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("UAPHomeConfigure", 0);
    String host = preferences.getString("host", "");
    String port = preferences.getString("port", "");
    if (preferences.getBoolean("ishttps", false)) {
      return "https://" + host + ":" + port;
    }
    return "http://" + host + ":" + port;
  }

  public static boolean isWorkedServices(Context mContext, String className)
  {
    ActivityManager myManager = (ActivityManager)mContext.getSystemService("activity");
    // At most 30 running services are returned. A matching service outside that list is reported
    // as not running, and class names must match exactly.
    List runningService = myManager.getRunningServices(30);
    for (int i = 0; i < runningService.size(); i++) {
      if (((ActivityManager.RunningServiceInfo)runningService.get(i)).service.getClassName().toString().equals(className)) {
        return true;
      }
    }
    return false;
  }

  public static String getPreUrl(SharedPreferences preferences)
  {
    boolean ishttps = preferences.getBoolean("ishttps", false);
    String pre = HTTP;
    if (ishttps) {
      pre = HTTPS;
    }
    // Unlike getEmmHost, the port defaults to "80" when the key is absent. A stored empty string
    // stays empty.
    return pre + "://" + preferences.getString("emmhost", "") + ":" + preferences.getString("emmport", "80");
  }

  public static void openGPS(Context context, int sleep)
  {
    SharedPreferences isEMMShared = context.getSharedPreferences("UAPHomeConfigure", 0);
    UMSharedPreferences umShared = new UMSharedPreferences(context);
    String preUrl = getPreUrl(isEMMShared);
    String gpsurl = preUrl + "/mobem/geo/report";
    boolean isProtected = isEMMShared.getBoolean("bprotected", false);
    // Location starts only when EMM is on, an EMM user is stored and bprotected is false. A
    // protected device does nothing and logs nothing.
    if ((isOpenEMM) && (!TextUtils.isEmpty(umShared.getEMMUser()))) {
      if (!isProtected)
        new IUAPAmapLocationService(context, gpsurl).locate(sleep);
    } else
      Log.i("yyyBootReceiver", "Emm关闭");
  }

  public static void closeGPS(Context context)
  {
    // Closing goes through a new instance built with an empty URL.
    new IUAPAmapLocationService(context, "").close();
  }

  public static String devicesIdString(Context context)
  {
    TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
    // Concatenating with "" turns a null device ID into the text "null". Both branches below build
    // the same value.
    String tmDevice = "" + tm.getDeviceId();
    String devicesId;
    if (Build.VERSION.SDK_INT > 8)
      devicesId = Build.SERIAL + tmDevice;
    else {
      devicesId = Build.SERIAL + tmDevice;
    }
    return devicesId;
  }

  public static boolean isConn(Context context)
  {
    boolean flag = false;
    ConnectivityManager conManager = (ConnectivityManager)context.getSystemService("connectivity");
    // With no active network the result stays false.
    if (conManager.getActiveNetworkInfo() != null) {
      flag = conManager.getActiveNetworkInfo().isAvailable();
    }
    return flag;
  }

  public static void setConfigURL(Context context, String ip, String port) {
    try {
      mSP = context.getSharedPreferences("UAPHomeConfigure", 0);
      // Each value is committed separately, so a failure between the two commits can leave the ip
      // saved without the port.
      mSP.edit().putString("configip", ip).commit();
      mSP.edit().putString("configport", port).commit(); } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getConfigURL(Context context)
  {
    mSP = context.getSharedPreferences("UAPHomeConfigure", 0);
    String ip = mSP.getString("configip", null);
    String port = mSP.getString("configport", null);

    if (mSP.getBoolean("ishttps", false)) {
      return "https://" + ip + ":" + port + "/mobsm/qyy";
    }
    return "http://" + ip + ":" + port + "/mobsm/qyy";
  }

  public static void setUserInfo(Context context, String usercode, String password, String enterpriseID, boolean https)
  {
    mSP = context.getSharedPreferences("UAPHomeConfigure", 0);
    SharedPreferences.Editor editor = mSP.edit();
    UMSharedPreferences umShared = new UMSharedPreferences(context);
    // Credentials go through UMSharedPreferences, while enterpriseID and ishttps go into
    // UAPHomeConfigure. ishttps changes the scheme of every URL built in this class.
    umShared.putEMMUser(usercode);
    umShared.putEMMPasswd(password);
    // The same editor is committed twice, and each commit writes everything put so far.
    editor.putString("enterpriseID", enterpriseID).commit();
    editor.putBoolean("ishttps", https).commit();

  }

  public static void setHost(String s, Context context)
  {
    try
    {
      mSP = context.getSharedPreferences("UAPHomeConfigure", 0);
      // The response's data field is itself a JSON string, so it is parsed a second time before
      // the three URLs are read.
      JSONObject json = new JSONObject(s);
      String data = json.getString("data");
      JSONObject jsdata = new JSONObject(data);

      String ma_url = jsdata.getString("config_ma_url");
      String[] mahosts = ma_url.split(":");
      // A URL with no colon has only one part, so this index throws
      // ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
      String ma_host = mahosts[1];
      ma_host = ma_host.substring(2);
      mSP.edit().putString("host", ma_host).commit();
      mSP.edit().putString("port", mahosts.length > 2 ? mahosts[2] : "").commit();

      // The EMM and agent URLs are split the same way and stored under their own host and port
      // keys.
      String emm_url = jsdata.getString("config_cloud_url");
      String[] emmhosts = emm_url.split(":");
      String emm_host = emmhosts[1];
      emm_host = emm_host.substring(2);
      mSP.edit().putString("emmhost", emm_host).commit();
      mSP.edit().putString("emmport", emmhosts.length > 2 ? emmhosts[2] : "").commit();

      String agent_url = jsdata.getString("config_agent_url");
      String[] agenthosts = agent_url.split(":");
      String agent_host = agenthosts[1];
      agent_host = agent_host.substring(2);
      mSP.edit().putString("agenthost", agent_host).commit();
      mSP.edit().putString("agentport", agenthosts.length > 2 ? agenthosts[2] : "").commit();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
