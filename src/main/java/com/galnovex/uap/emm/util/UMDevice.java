/*
 * Collects device and Wi-Fi details into a JSON object, and converts size strings with unit
 * suffixes into integer pixels. The conversions read static fields that the setters fill:
 * setDensity and setScaledDensity store display densities, and setDefault stores the screen size.
 * Until a density is set, it stays zero and the value passes through unscaled. While width is
 * still negative, the 320-wide scaling is skipped. The state is static, so it is shared by all
 * callers, and the setters must run with an Activity before getSize can return scaled results.
 */
package com.galnovex.uap.emm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UMDevice {
	/**
	 * A value of -1 means "screen size not recorded yet"; setDefault, getSize and getPx2xdp all
	 * test width < 0 for this.
	 */
	private static float width = -1;
	private static float height = -1;
	private static float density = 0;
	private static float scaledDensity = 0;
	private static File photoName = new File(Environment.getExternalStorageDirectory(), "IMG_"+SystemClock.currentThreadTimeMillis()+".jpg");
	
	public static String getWifiIP(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo= wifiManager.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();
		return (ipAddress & 0xFF)
				+ "." + ((ipAddress >> 8) & 0xFF)
				+ "." + ((ipAddress >> 16) & 0xFF)
				+ "." + ((ipAddress >> 24) & 0xFF );
	}
	
	/**
	 * 获取设备信息
	 */
	@SuppressLint("NewApi")
	public static JSONObject getDeviceInfo(Context context) throws JSONException
	{
		String deviceID = DeviceAndroidIdFactory.getDeviceId(context);
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		String wfaddress = wifiinfo.getMacAddress();
		JSONObject info = new JSONObject();
		// The same id is stored under both "deviceid" and "imei".
		info.put("deviceid", deviceID);//device id
		info.put("wfaddress", wfaddress);//wifi address
		info.put("ssid", getSsid(context));//SSID
		info.put("imei", deviceID);//设备imei号
		info.put("model", android.os.Build.MODEL);//设备产品型号
		info.put("os", "android");//设备操作系统名称
		info.put("version", android.os.Build.VERSION.RELEASE);//设备sdk版本号
		info.put("version_name", android.os.Build.VERSION.RELEASE);//设备sdk版本名
		info.put("kversion", "3.4.5");
		info.put("cpu", android.os.Build.CPU_ABI);//设备CPU架构
		info.put("manufacturer", android.os.Build.MANUFACTURER);//硬件生产商的唯一标识
		info.put("bootloader", android.os.Build.BOOTLOADER);//系统bootloader版本号
		
		//如果是Activity设备信息
		DisplayMetrics dm = new DisplayMetrics();
		// The "screen" entry is added only when the context is an Activity; any other context
		// gives JSON without it.
		if(context instanceof Activity)
        {
			Activity Activity = (Activity)context;
            // getRealMetrics exists from API 17 and reports the full display size; older versions
            // fall back to getMetrics.
            if (android.os.Build.VERSION.SDK_INT >= 17)
            {
            	Activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            }
            else
            {
    			Activity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
            }
            // This local variable hides the static scaledDensity field, so the field is not
            // changed here.
            float scaledDensity = dm.scaledDensity;
            JSONObject screen = new JSONObject();//设备屏幕参数
            screen.put("width",dm.widthPixels);//设备分辨率横向参数
            screen.put("height",dm.heightPixels);//设备分辨率纵向参数
            screen.put("density",scaledDensity);//设备屏幕密度
            info.put("screen", screen);
        }
		return info;
	}
	
	
	public static String getSsid(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		
		// A pair of surrounding quotes is stripped, so "\"Office\"" becomes Office; a name missing
		// either quote is returned as is.
		if(ssid.endsWith("\"")&&ssid.startsWith("\"")){
	        ssid = ssid.substring(1,ssid.length()-1);
	    }
		return ssid;
	}

	public static int getSize(String size) {
		return getSize(size,0);
	}
	
	/**
	 * 获取实际尺寸大小 支持px、dp、sp、xdp
	 * @param who 0:默认; 1:height; 其他：width
	 */
	public static int getSize(String size,int who) {
		// A null or empty string converts to 0 instead of failing.
		if (size == null || size.equalsIgnoreCase("")) {
			return 0;
		}
		
		try {
			// "xdp" is tested before "dp" because every "xdp" string also ends with "dp".
			if(size.endsWith("xdp"))
				return (int) getPx2xdp(Float.parseFloat(size.replace("xdp", "")));
			else if (size.endsWith("dp"))
				return (int) getPx2dp(Float.parseFloat(size.replace("dp", "")));
			else if (size.endsWith("px"))
				return (int) (Float.parseFloat(size.replace("px", "")));
			else if (size.endsWith("sp"))
				return (int) getPx2sp(Float.parseFloat(size.replace("sp", "")));
			else 
			{
				// A bare number counts as dp until setDefault has run; after that it is scaled
				// against a 460-high or 320-wide base. With width 640 and density 2, "10" becomes
				// 20, then 40.5, which truncates to 40.
				if(width < 0)
					return (int) getPx2dp(Float.parseFloat(size));
				else
				{
					if(who==1)
						return (int) (getPx2dp(Float.parseFloat(size) * height / 460));
					else
						return (int) (getPx2dp((Float.parseFloat(size) * width / 320)));
				}
			}
				
		} catch (Exception e) {
			// Any parse failure is rethrown as an Error that carries the bad input, not as a
			// checked exception.
			throw new Error("无效的尺寸数字 - " + size);
		}
	}
	
	public static void setDefault(Activity act)
	{
		// Only the first call records the size; later calls, even with another Activity, leave it
		// unchanged.
		if(width < 0)
		{
			width = act.getWindowManager().getDefaultDisplay().getWidth();
			height = act.getWindowManager().getDefaultDisplay().getHeight();
		}
	}

	public static int getPx2dpInt(int pxValue) {
		return (int) getPx2dp(pxValue);
	}
	
	public static float getPx2dp(float pxValue) {
		if (getDensity() <= 0) {
			return pxValue;
		}
		// Adding 0.5 makes the later int cast round to nearest: 15 at density 1.5 gives 22.5 + 0.5
		// = 23.
		return (pxValue * getDensity() + 0.5f);
	}

	
	private static float getDensity() {
		return density;
	}
	
	public static void setDensity(Activity Activity) {
		DisplayMetrics dm = Activity.getResources().getDisplayMetrics();
		density = dm.density;
	}
	
	private static float getPx2sp(float pxValue) {
		if (getScaledDensity() <= 0) {
			return pxValue;
		}
		return (pxValue * getScaledDensity() + 0.5f);
	}

	public static float getScaledDensity() {
		return scaledDensity;
	}
	public static void setScaledDensity(Activity Activity) {
		DisplayMetrics dm = Activity.getResources().getDisplayMetrics();
		scaledDensity = dm.scaledDensity;
	}
	/**
	 * 扩展返回 xdp表示以320宽度为基准进行比例转换后的尺寸 
	 */
	private static float getPx2xdp(float pxValue) {
		if (getDensity() <= 0) {
			return pxValue;
		}
		// The value is scaled by width/320 and then by density; if width is unset, only density
		// applies.
		return getPx2dp(width < 0 ? pxValue : pxValue * width / 320);
	}
}
