/*
 * Static helpers for a launcher-style home screen: they keep settings in the private
 * "UAPHomeConfigure" preferences, store app lists as UTF-8 JSON files in app-private storage,
 * fetch and cache icon bitmaps, post requests through HttpHelper, build a navigation bar from UM
 * controls, and start or stop EMM services. The public static host and port are shared state.
 * getDBHost and openEmm overwrite them from preferences, and closeEmm reads whatever they hold at
 * that moment, so closeEmm reaches the saved server only after one of those two has run. Readers
 * recover from a missing or malformed file by returning an empty JSONArray or empty string instead
 * of throwing.
 */
package com.galnovex.uap.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.galnovex.launcher.Utilities;
import com.galnovex.uap.db.R;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.services.HttpHelper;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.emm.util.deviceAdminReceiver;
import com.galnovex.uap.ui.DownloadActivity;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMLabel;
import com.galnovex.uap.um.control.XHorizontalLayout;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UAPHomeHelper {
	
	/**
	 * Default server address. getDBHost and openEmm replace both fields with the saved values,
	 * which fall back to these same strings when unset.
	 */
	public static String host = "mobile-platform.example";
	public static String port = "80";
	/**
	 * Compile-time switch that gates the log line in openEmm.
	 */
	public static final boolean ISOPENLOG  = true;
	public static long timeDeviceinfo = 30000;
	public static long timeLocation = 20000;
	public static long timeEMM = 50000;
	public static boolean isOpenGPS = false;
	public static boolean isOpenEMM = false;
	
	/**
	 * Process-wide icon cache keyed by URL, used by getBitmap. LruCache counts each entry as 1
	 * unless sizeOf is overridden, and it is not overridden here, so this limit caps the number of
	 * entries rather than bytes.
	 */
	@SuppressLint("NewApi")
	private static LruCache<String,Bitmap> bitmapCache = new LruCache<String,Bitmap>(49250304);
	private static String urlDeviceinfo = "http://10.2.112.17/mobem/deviceinfo/report";
	private static String url = "/mobem/deviceinfo/report";// 手机信息上传
	public static String deviceUrl = "/mobem/deviceinfo/report";// 手机信息上传
	private static String TAG = "yyyUAPHomeHelper";

	/**
	 * Returns the saved login style, or an empty string when setLoginStyle has never stored one.
	 */
	public static String getLoginStyle(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("UAPHomeConfigure",
				android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getString("loginstyle", "");

	}

	public static void setLoginStyle(Context context, String style) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("UAPHomeConfigure",
				android.content.Context.MODE_PRIVATE);
		// commit writes synchronously, so a getLoginStyle call right after this sees the new
		// value.
		sharedPreferences.edit().putString("loginstyle", style).commit();

	}

	public static boolean getBprotected(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("UAPHomeConfigure",
				android.content.Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored.
		return sharedPreferences.getBoolean("bprotected", false);

	}

	public static final String WEB_APPS_FILE = "web_apps_file";

	/**
	 * Reads ssoapps.json, the file saveApps writes, line by line, adds a newline after each line,
	 * and parses the text as a JSON array. A missing file, an I/O error or text that is not a JSON
	 * array all yield an empty array, so callers never get null.
	 */
	public static JSONArray getApps(Context context) {

		FileInputStream in = null;
		InputStreamReader reader = null;
		try {
			in = context.openFileInput("ssoapps.json");
			reader = new InputStreamReader(in, Charset.forName("UTF-8"));
			BufferedReader bufReader = new BufferedReader(reader);
			String line = null;
			StringBuffer buffer = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line + "\n");
			}
			// The streams are closed here and again in finally; for these Closeable streams a
			// second close has no effect.
			bufReader.close();
			reader.close();
			in.close();
			return new JSONArray(buffer.toString());

		} catch (Exception e) {
			return new JSONArray();
		} finally {
			try {
				if (in != null)
					in.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces ssoapps.json with the array's compact JSON text in UTF-8. A null array leaves the
	 * existing file untouched, and I/O errors are only printed.
	 */
	public static void saveApps(Context context, JSONArray apps) {

		if (null == apps)
			return;
		FileOutputStream fout = null;
		try {
			fout = context.openFileOutput("ssoapps.json", Context.MODE_PRIVATE);
			fout.write(apps.toString().getBytes(Charset.forName("UTF-8")));
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same write path as saveApps, but writes into WEB_APPS_FILE, the file that
	 * getWebApps reads back.
	 */
	public static void saveWebApp(Context context, JSONArray app) {

		if (null == app)
			return;
		FileOutputStream fout = null;
		try {
			fout = context.openFileOutput(WEB_APPS_FILE, Context.MODE_PRIVATE);
			fout.write(app.toString().getBytes(Charset.forName("UTF-8")));
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirror of getApps for WEB_APPS_FILE; returns an empty array when the file is absent or
	 * cannot be parsed.
	 */
	public static JSONArray getWebApps(Context context) {

		FileInputStream in = null;
		InputStreamReader reader = null;
		try {
			in = context.openFileInput(WEB_APPS_FILE);
			reader = new InputStreamReader(in, Charset.forName("UTF-8"));
			BufferedReader bufReader = new BufferedReader(reader);
			String line = null;
			StringBuffer buffer = new StringBuffer();
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line + "\n");
			}
			bufReader.close();
			reader.close();
			in.close();
			return new JSONArray(buffer.toString());

		} catch (Exception e) {
			return new JSONArray();
		} finally {
			try {
				if (in != null)
					in.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns an icon for url, checking the cache first. On a miss it downloads and decodes the
	 * image, then normalizes it through Utilities.createIconBitmapStd. If anything throws, the
	 * bundled download drawable is used instead. The result is cached even when it is the
	 * fallback, so a URL that failed once keeps the fallback icon until it is evicted.
	 */
	@SuppressLint("NewApi")
	public static Bitmap getBitmap(Context mContext,String url){
		Bitmap bitmap = null;
		// The cache is consulted only on API 12 and above, where the platform LruCache exists;
		// below that, every call goes to the network.
		if(android.os.Build.VERSION.SDK_INT>=12){
			bitmap = bitmapCache.get(url);
		}else 
			bitmap = null;
		if(bitmap==null){
			try {
				// Opens a blocking network connection on the calling thread.
				java.io.InputStream is = new java.net.URL(url).openStream(); 
		        Bitmap bm=BitmapFactory.decodeStream(is); 
		        bitmap = Utilities.createIconBitmapStd(new BitmapDrawable(bm), mContext);
			} catch (Exception e) {
				bitmap = Utilities.createIconBitmapStd(mContext.getResources().getDrawable(R.drawable.download), mContext);
			}
			if(android.os.Build.VERSION.SDK_INT>=12){
				bitmapCache.put(url, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns an ACTION_VIEW intent for the parsed url, so the system chooses which handler opens
	 * the link.
	 */
	public static Intent createDownloadIntent(Context mContext,String url) {
		Intent it = null;
		it = new Intent(mContext, DownloadActivity.class);
		Uri uri = Uri.parse(url); 
		it = new Intent(Intent.ACTION_VIEW, uri);
		return it;
	}
	
	/**
	 * Posts a form to url with tp set to API and data set to D, using a 10-second timeout; the
	 * outcome is delivered through httpCallback.
	 */
	public static void getRequest(String usercode, String url,String API,String D,HttpCallback httpCallback) throws Exception{
			HttpHelper HttpHelper = new HttpHelper();
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("tp", API);
			params.put("data", D);
			HttpHelper.connect(url, params, com.galnovex.uap.emm.services.HttpHelper.HttpMethod.POST, 10 * 1000, httpCallback);
 
	}
	
    public static String getDBHost(Context context){
    	SharedPreferences sharedPreferences = context.getSharedPreferences("UAPHomeConfigure",
				android.content.Context.MODE_PRIVATE);
    	host = sharedPreferences.getString("host", "mobile-platform.example");
    	port = sharedPreferences.getString("port", "80");
    	StringBuffer sBuffer = new StringBuffer();
    	sBuffer.append("http://");
    	sBuffer.append(host);
    	sBuffer.append(":");
    	sBuffer.append(port);
    	return sBuffer.toString();
    }
	
	@SuppressLint("NewApi")
	public static void save(String jsonValues, String fileName, Context mContext) {
			// Private mode overwrites the file rather than appending to it.
			save(jsonValues,fileName,Context.MODE_PRIVATE,mContext);
	}
	
	
	/**
	 * Writes jsonValues as UTF-8 into fileName in app storage using the given mode, for example
	 * MODE_APPEND to add to the end. Errors are printed and swallowed, so callers cannot tell
	 * whether the write happened.
	 */
	public static void save(String jsonValues, String fileName, int mode, Context mContext) {
		try {
			FileOutputStream outStream = mContext.openFileOutput(fileName, mode);
			outStream.write(jsonValues.getBytes(Charset.forName("UTF-8")));
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads the whole file in 1024-byte chunks and decodes the bytes with the platform default
	 * charset. A missing file or a read error returns the empty string.
	 */
	public static String read(Context mContext, String fileName) {
		String datas = "";
		try {
			FileInputStream input = mContext.openFileInput(fileName);
			byte[] temp = new byte[1024];
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int len = 0;
			while ((len = input.read(temp)) != -1) {
				output.write(temp, 0, len);
			}
			input.close();
			output.close();
			datas = new String(output.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static void addNavigatorBar(UMActivity activity, String string,
			String bprotected,final View.OnClickListener clickListener,String loginstyle) {
	}

	/**
	 * Builds a 44-high horizontal bar holding a back button, a centered title and an empty right
	 * label, with width weights 1:3:1. Each child has width 0, so the weights alone divide the
	 * row. clickListener is attached to the button, whose text is bprotected. string supplies both
	 * the title and the bar's content attribute.
	 */
	public static View getNavigatorBar(UMActivity activity, String string,
			String bprotected,final View.OnClickListener clickListener,String loginstyle) {
		XHorizontalLayout xh = (XHorizontalLayout) ThirdControl.createControl(
				new XHorizontalLayout(activity), 1, new String[] {
						"padding-left", "8", "padding-right", "8", "height",
						"44.0", "color", "#000000", "layout-type", "vbox",
						"font-size", "17", "width", "fill", "font-family",
						"default", "valign", "center", "background-image",
						"navbar_login.png", "content", string });
		xh.setup();
		UMButton ub = (UMButton) ThirdControl.createControl(new UMButton(
				activity), 1, new String[] { "padding-left", "15", "halign",
				"left", "weight", "1", "pressed-image", "btn_back_touch",
				"width", "0", "background-image-dis", "button",
				"font-pressed-color", "#f2adb2", "height", "44", "color",
				"#e50011", "layout-type", "vbox", "font-size", "17",
				"font-family", "default", "valign", "center",
				"background-image", "btn_back", "value", bprotected });
		ub.setOnClickListener(clickListener);
		ub.setup();
		xh.addView(ub);
		UMLabel ul = (UMLabel) ThirdControl.createControl(new UMLabel(activity),
				1, new String[] { "halign", "center", "height", "fill",
						"weight", "3", "color", "#000000", "layout-type",
						"vbox", "font-size", "17", "width", "0", "font-family",
						"default", "valign", "center", "value", string });
		ul.setup();
		xh.addView(ul);
		UMLabel ul1 = (UMLabel) ThirdControl.createControl(
				new UMLabel(activity), 1, new String[] { "halign", "center",
						"height", "fill", "weight", "1", "color", "#000000",
						"layout-type", "vbox", "font-size", "12", "width", "0",
						"font-family", "default", "valign", "center" });
		ul1.setup();
		xh.addView(ul1);
		return xh;
	}

	/**
	 * Scans every installed package and compares names without regard to case, so "Com.Example"
	 * matches "com.example". The cost grows with the number of installed packages, whereas
	 * isAppInstalled does an exact lookup.
	 */
	public static boolean isAvilible(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();

		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (((PackageInfo) pinfo.get(i)).packageName
					.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}
	/**
	 * 打开EMM
	 * */
	public static void openEmm(Context mContext){
		// Loads host and port into the static fields, then picks the EMM server: emmhost and
		// emmport when they are saved, otherwise the main host and port. With nothing saved, the
		// manager targets mobile-platform.example on port 80.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("UAPHomeConfigure",
				android.content.Context.MODE_PRIVATE);
		UMSharedPreferences umsp = new UMSharedPreferences(mContext);
    	host = sharedPreferences.getString("host", "mobile-platform.example");
    	port = sharedPreferences.getString("port", "80");
        String emmHost = sharedPreferences.getString("emmhost", host);
        String emmPort = sharedPreferences.getString("emmport", port);
        EnterpriseMobileManager emm = new EnterpriseMobileManager(mContext, emmHost, emmPort);
        // The strategy and group services start only when EMM is enabled and an EMM user has been
        // stored; otherwise the method only logs.
        if(EmmUtil.isOpenEMM && !TextUtils.isEmpty(umsp.getEMMUser())){
	        emm.startStrategy(new ComponentName(mContext, deviceAdminReceiver.class), 2L);
	        emm.startGroupService(3L);
        }else 
        	if(ISOPENLOG) Log.i("yyyBootReceiver", "Emm关闭");
	}
	/**
	 * 关闭EMM
	 * */
	public static void closeEmm(Context mContext){
		// Uses the static host and port as they currently stand, not the emm-specific keys that
		// openEmm reads. Nothing is stopped while EMM is disabled or while
		// EnterpriseMobileManager's protection flag is set.
		if (EmmUtil.isOpenEMM) {
			EnterpriseMobileManager emm = new EnterpriseMobileManager(mContext, host, port);
			if(!EnterpriseMobileManager.getBprotected(mContext)){
				emm.closeStrategy();
				emm.closseGroupService(1l);
			}
		}
	}
	
	/**
	 * Returns an empty string for a missing key.
	 */
	public static String getsharedString(SharedPreferences preferences, String key) {
		return preferences.getString(key, "");
	}
	
	/**
	 * Restores state from a JSON backup. The appall string is parsed as an array and written to
	 * launcher.txt as the first of four entries, with the other three empty; for example, appall
	 * "[a]" becomes [[a],[],[],[]]. The method then copies the EMM and server fields into
	 * preferences.
	 */
	@SuppressLint("CommitPrefEdits")
	public static void saveRecover(SharedPreferences preferences, String data, Activity activity) throws JSONException {
		JSONObject object = new JSONObject(data);
		String appall = object.optString("appall");
		JSONArray appsArray = new JSONArray(appall);
		JSONArray own = new JSONArray();
		JSONArray Groups = new JSONArray();
		JSONArray HotApps = new JSONArray();
		
		JSONArray result = new JSONArray();
		result.put(appsArray);
		result.put(own);
		result.put(Groups);
		result.put(HotApps);
		// launcher.txt is rewritten before the preferences are edited. If any of the four required
		// emm keys is missing, getString throws JSONException after the file has already changed,
		// and no preference is committed.
		activity.deleteFile("launcher.txt");
		save(result.toString(), "launcher.txt", activity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("emmhost", object.getString("emmhost"));
		editor.putString("emmport", object.getString("emmport"));
		editor.putString("emmusercode", object.getString("emmusercode"));
		editor.putString("emmpwd", object.getString("emmpwd"));
		// These three use optString, so absent keys store empty strings instead of throwing.
		editor.putString("user", object.optString("usercode", ""));
		editor.putString("host", object.optString("host", ""));
		editor.putString("port", object.optString("port", ""));
		editor.commit();
	}
	
	/**
	 * Exact-name lookup; a NameNotFoundException means the package is not installed.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packagename, 1);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		// 判断是否安装
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
}
