/*
 * Builds JSON request bodies for two server services from a PhoneInfo, and edits such bodies
 * afterwards. Each builder nests appcontext, servicecontext (holding params) and deviceinfo
 * objects under one root with a serviceid, and returns the root as a string. The setters change
 * credentials or the company id in an already parsed body, so they expect the layout their
 * matching builder writes: setEmmUser and setEnterpriseID expect the getEmmParams layout, and
 * setMaUser expects the getMaParams layout.
 */
package com.galnovex.uap.emm.util;

import android.bluetooth.BluetoothAdapter;

import com.galnovex.uap.um.log.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMMRequestParam implements Serializable
  
{
	 
  /**
   * The credentials are written twice, as user and pass in appcontext and as usercode in params.
   * Most other params fields copy one PhoneInfo getter each.
   */
  public static String getEmmParams(PhoneInfo phone)
  {
    JSONObject json = new JSONObject();
    JSONObject appcontext = new JSONObject();
    JSONObject servicecontext = new JSONObject();
    JSONObject deviceinfo = new JSONObject();
    JSONObject params = new JSONObject();
    JSONArray app_list = new JSONArray();
    try
    {
      appcontext.put("sessionid", "");
      appcontext.put("appid", "");
      appcontext.put("user", phone.getUsercode());
      appcontext.put("pass", phone.getPasswd());
      appcontext.put("token", "");
      appcontext.put("tabid", "");
      appcontext.put("funcid", "");
      appcontext.put("userid", "");
      appcontext.put("groupid", "");
      params.put("usercode", phone.getUsercode());
      params.put("phonenumber", phone.getPhonenumber());
      params.put("memory", phone.getMemory());
      params.put("storage", phone.getStorage());
      params.put("batteryleft", phone.getBatteryleft());
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      String devicename = "";
      // The Bluetooth adapter name is used first. PhoneInfo's device name is used when there is no
      // adapter or its name is null or empty.
      if (bluetoothAdapter != null) {
        devicename = bluetoothAdapter.getName();
      }
      if ((devicename == null) || ("".equals(devicename))) {
        devicename = phone.getDevicename();
      }
      params.put("devicename", devicename);
      params.put("model", phone.getModel());
      params.put("style", phone.getStyle());
      params.put("os", phone.getOs());
      params.put("osversion", phone.getOsversion());
      params.put("deviceid", phone.getDeviceid());
      params.put("imei", phone.getImei());
      params.put("uuid", phone.getUuid());
      params.put("wifimac", phone.getWifimac());
      params.put("wifiip", phone.getWifiip());
      params.put("ssid", phone.getSsid());
      params.put("trackflag", phone.getTrackflag());
      params.put("cpu", phone.getCpu());
      params.put("screensize", phone.getScreensize());
      params.put("screenresolution", phone.getScreenresolution());
      params.put("pixeldensity", phone.getPixeldensity());
      params.put("batteryvoltage", phone.getBatteryvoltage());
      params.put("batterycapacity", phone.getBatterycapacity());
      params.put("wifiprotocol", phone.getWifiprotocol());
      params.put("bluetoothprotocol", phone.getBluetoothprotocol());
      params.put("frontcameraresolution", phone.getFrontcameraresolution());
      params.put("rearcameraresolution", phone.getRearcameraresolution());
      params.put("gyro", phone.getGyro());
      params.put("orientationsensor", phone.getOrientationsensor());
      params.put("distancesensors", phone.getDistancesensors());
      params.put("lightsensor", phone.getLightsensor());
      params.put("compass", phone.getCompass());
      params.put("rooted", phone.getRooted());
      params.put("mdmversion", phone.getMdmversion());
      params.put("bprotected",phone.getBprotected());
      params.put("companyid", phone.getEnterpriseID());
      List<JSONObject> applist = phone.getListJsonObjects();
      // Each app object is copied into the array. A null or empty list still writes app_list, as
      // an empty array.
      if ((applist != null) && (applist.size() > 0)) {
        for (int i = 0; i < applist.size(); i++) {
          app_list.put((JSONObject)applist.get(i));
        }
      }
      params.put("app_list", app_list);
     



      servicecontext.put("params", params);
      servicecontext.put("actionid", "");
      servicecontext.put("callback", "");
      servicecontext.put("viewid", "");
      servicecontext.put("actionname", "");
      deviceinfo.put("devid", phone.getDeviceid());
      // wfaddress is this fixed literal, not the Wi-Fi MAC taken from phone.
      deviceinfo.put("wfaddress", "00:16:6a:39:de:4c");

      // The root is filled only after every child is built. An exception thrown earlier leaves it
      // empty, so the method returns "{}".
      json.put("appcontext", appcontext);
      json.put("servicecontext", servicecontext);
      json.put("deviceinfo", deviceinfo);
      json.put("serviceid", "umGeoRegService");
      // Only the servicecontext part is logged.
      Log.i("UAPHomeHelper", "json :" + servicecontext.toString());
    }
    catch (Exception e)
    {
      Log.e("EnterpriseMobileManager 有问题", "" + e.getMessage());
    }
    return json.toString();
  }

  /**
   * Unlike getEmmParams, the credentials go only into params; appcontext user and pass stay empty.
   * The action, view and controller ids are fixed literals.
   */
  public static String getMaParams(PhoneInfo phone)
  {
    JSONObject json = new JSONObject();
    JSONObject appcontext = new JSONObject();
    JSONObject servicecontext = new JSONObject();
    JSONObject deviceinfo = new JSONObject();
    JSONObject params = new JSONObject();
    try
    {
      appcontext.put("token", "");
      appcontext.put("devid", phone.getDeviceid());
      appcontext.put("userid", "");
      appcontext.put("massotoken", "");
      appcontext.put("appid", "sso");
      appcontext.put("funcid", "");
      appcontext.put("groupid", "");
      appcontext.put("sessionid", "");
      appcontext.put("user", "");
      appcontext.put("tabid", "");
      appcontext.put("pass", "");
      params.put("user", phone.getUsercode());
      params.put("pass", phone.getPasswd());
      
      servicecontext.put("callback", "nothing");
      servicecontext.put("actionid", "umCommonService");
      servicecontext.put("params", params);
      servicecontext.put("actionname", "load");
      servicecontext.put("viewid", "com.galnovex.ma.controller.CustomerController");
      servicecontext.put("controllerid", "com.galnovex.ma.controller.CustomerController");
      
      deviceinfo.put("os", "android");
      deviceinfo.put("style", "android");
      // isroot is the boolean result of comparing rooted with "Y". A null rooted throws
      // NullPointerException, which the catch below logs, and "{}" is returned.
      deviceinfo.put("isroot", phone.getRooted().equals("Y"));
      deviceinfo.put("versionname", phone.getMdmversion());
      deviceinfo.put("devid", phone.getDeviceid());
      deviceinfo.put("name", phone.getModel());
      deviceinfo.put("ssid", phone.getSsid());
      deviceinfo.put("appversion", phone.getMdmversioncode());
      deviceinfo.put("mac", phone.getWifimac());
      deviceinfo.put("uuid", "");
      // mac and wfaddress both carry the Wi-Fi MAC.
      deviceinfo.put("wfaddress", phone.getWifimac());
      deviceinfo.put("osversion", phone.getOsversion());
      deviceinfo.put("lang", "zh");
      deviceinfo.put("ncdevid", phone.getImei());
      
      json.put("appcontext", appcontext);
      json.put("servicecontext", servicecontext);
      json.put("deviceinfo", deviceinfo);
      json.put("serviceid", "UMSSOGetApps");
     
    }
    catch (Exception e)
    {
      Log.e("EnterpriseMobileManager 有问题", "" + e.getMessage());
    }
    return json.toString();
  }

  /**
   * Overwrites the credentials in the places getEmmParams put them. optJSONObject returns null for
   * a missing key, and the put that follows then throws a NullPointerException, which this
   * JSONException catch does not handle.
   */
  public static void setEmmUser(JSONObject json, String user, String passwd)
  {
    try
    {
      JSONObject appcontext = json.optJSONObject("appcontext");
      JSONObject servicecontext = json.optJSONObject("servicecontext");
      JSONObject params = servicecontext.optJSONObject("params");

      appcontext.put("user", user);
      appcontext.put("pass", passwd);
      params.put("usercode", user);
    }
    catch (JSONException e)
    {
      Log.e("EnterpriseMobileManager 有问题", "" + e.getMessage());
    }
  }

  /**
   * Overwrites only params.user and params.pass, the credential fields of the getMaParams layout.
   * It has the same null behaviour as setEmmUser when servicecontext or params is absent.
   */
  public static void setMaUser(JSONObject json, String user, String passwd)
  {
    try
    {
      JSONObject servicecontext = json.optJSONObject("servicecontext");
      JSONObject params = servicecontext.optJSONObject("params");
      
      params.put("user", user);
      params.put("pass", passwd);
    }
    catch (JSONException e)
    {
      Log.e("EnterpriseMobileManager 有问题", "" + e.getMessage());
    }
  }

  /**
   * getJSONObject throws JSONException when servicecontext or params is missing. That exception is
   * caught and printed, and json is left unchanged.
   */
  public static void setEnterpriseID(JSONObject json, String enterpriseId)
  {
    try
    {
      JSONObject servicecontext = json.getJSONObject("servicecontext");
      JSONObject params = servicecontext.getJSONObject("params");
      params.put("companyid", enterpriseId);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
