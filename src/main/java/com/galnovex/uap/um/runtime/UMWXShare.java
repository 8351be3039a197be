/*
 * Static entry points that pass share requests to a WeiXinHelper and an IWXAPI, both created in
 * init. Each entry first records the call through RTHelper.enterService. init must run before any
 * send method; when the shared helper is null, a send method only shows a message to the user and
 * returns. getCaptureBitmap stands apart and returns a screenshot of an activity's window with the
 * status bar rows cut off.
 */
package com.galnovex.uap.um.runtime;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.share.WeiXinHelper;

public class UMWXShare {

	/**
	 * Shared by all callers; each init call replaces both.
	 */
	private static WeiXinHelper wx;
	private static IWXAPI       wxApi;

	/**
	 * Takes the app id from the "appid" argument or the manifest meta-data, then builds the helper
	 * and the API and registers the app with that id.
	 */
	public static void init(UMEventArgs e) {
		RTHelper.enterService(UMWXShare.class, "init", e);
		String appId = null;
		UMActivity mActivity = e.getUMActivity();
		ApplicationInfo appinfo = null;
		try {
			appinfo = mActivity.getPackageManager()
									.getApplicationInfo(mActivity.getPackageName(),
																				PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// An "appid" argument overrides the manifest meta-data. If the package lookup failed and
		// no "appid" argument is given, appinfo is null and the meta-data lookup throws.
		appId = e.getString("appid", null);
		if (appId == null) {
			appId = appinfo.metaData.getString("weixin_key_anroid");
		}
		wx = new WeiXinHelper(e.getUMActivity(), appId);
		wxApi = WXAPIFactory.createWXAPI(e.getUMActivity(), appId, true);
		wxApi.registerApp(appId);

	}

	public static void sendImage(UMEventArgs e) {
		RTHelper.enterService(UMWXShare.class, "sendImage", e);
		if (wx == null) {
			e.getUMActivity().showMessage("没有初始化微信服务");
			return;
		}

		wx.image(e.getUMActivity(), wxApi, e.getString("image"), e.getString("type"));

	}

	public static void sendText(UMEventArgs e) {
		RTHelper.enterService(UMWXShare.class, "sendText", e);
		if (wx == null) {
			e.getUMActivity().showMessage("没有初始化微信服务");
			return;
		}
		// "UAP Mobile" is sent when no "text" argument is given.
		wx.text(wxApi, e.getString("text", "UAP Mobile"), e.getString("type"));
	}

	public static void sendTextandImage(UMEventArgs e) {
		RTHelper.enterService(UMWXShare.class, "sendImage", e);
		if (wx == null) {
			e.getUMActivity().showMessage("没有初始化微信服务");
			return;
		}

		wx.webpage(e.getUMActivity(), wxApi, e.getString("url"), e.getString("title"), e.getString("des"),
					e.getString("image"), e.getString("type"));

	}

	/**
	 * Crops statusBarHeight rows off the top of the decor view's drawing cache. Example: display
	 * height 1920 with a status bar of 72 keeps 1848 rows starting at y=72. The cache is released
	 * only after the crop.
	 */
	public static Bitmap getCaptureBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap temBitmap = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Log.i("TAG", statusBarHeight + "");

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		Bitmap bitmap = Bitmap.createBitmap(temBitmap, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return bitmap;
	}
}
