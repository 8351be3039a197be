/*
 * Loads the app catalogue from the EMM server and shows it in a list, where each entry can be
 * added to the launcher pages, downloaded, updated or uninstalled. onStart shows a progress dialog
 * and runs syncSSOApps on a background thread. That method reads host, port and credentials from
 * the "UAPHomeConfigure" preferences, requests the list, and reports to the handler with codes 0
 * to 3. Code 3 carries the JSONArray, which is saved and wrapped in a new AppsListAdapter. The
 * adapter calls back into addUpdateAll and addDownload, and it sets deletingPackage before
 * launching the uninstall screen, which onActivityResult then checks. Started downloads are kept
 * in downs so onDestroy can cancel those still running.
 */
package com.galnovex.uap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.PhoneInfo;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.launcher.AppInfo;
import com.galnovex.uap.launcher.LauncherUtil;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.util.UAPHomeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsListActivity extends UMActivity
{
	private static final String TAG = "AppsListActivity";
	/**
	 * Request code that the adapter's delete button passes to startActivityForResult;
	 * onActivityResult matches it to know an uninstall screen has returned.
	 */
	static final int DELETEAPP = 3434;
	String deletingPackage; // 请求系统卸载的应用
	private String allAppString; // 应用列表要获取的应用排列
	private ArrayList<Downloader> downs = new ArrayList<Downloader>(); // 下载任务列表
	/**
	 * Apps that need an update, mapped to their list row; the adapter's getView fills it, and the
	 * sync-all button walks it; nothing here removes entries.
	 */
	private Map<JSONObject,View> updates =new HashMap<JSONObject,View>();
	/**
	 * Handler created on the main thread, so the background sync can post results that touch
	 * views; codes 0, 1 and 2 are errors, and any other code is treated as success.
	 */
	private Handler hander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 0：获取不到用户信息，重新登录 1:获取不到应用信息 2：离线模式
			if (msg.what == 0)
			{
				Toast.makeText(context, "未获取到用户信息，请重新登陆", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
			else if (msg.what == 1)
			{
				Toast.makeText(context, "未获取到应用信息，请检查网络", Toast.LENGTH_LONG)
						.show();
				progressDialog.dismiss();
			}
			else
			{
				if (msg.what == 2)
				{
					Toast.makeText(context, "对不起，您处在离线登录状态下，无法获取应用列表", Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
				else
				// 获取应用列表成功
				{
					// Only a JSONArray replaces and persists arrayApp; otherwise the previous list
					// is shown again.
					Object obj = msg.obj;
					if (obj != null && obj instanceof JSONArray)
					{
						arrayApp = (JSONArray) obj;
						UAPHomeHelper.saveApps(context, arrayApp);
					}

					progressDialog.dismiss();
					// list is null after the back key, so a late result does not rebuild the
					// adapter of a closing screen.
					if (list != null)
					{
						listAdapter = new AppsListAdapter(AppsListActivity.this,
								arrayApp);
						refreshList();
					}
				}
			}
		}
	};
	private Context context;
	private UMProgressDialog progressDialog;
	private ListView list = null;
	private AppsListAdapter listAdapter = null;
	private TextView tv = null;
	private JSONArray arrayApp;
	private PackageManager pm = null;
	private SharedPreferences shared;

	private Thread mThreadLoadApps = null;

	/**
	 * Posts the toast through runOnUiThread so callers on any thread can show it.
	 */
	private static void runThread(Activity context,String msg)
	{
		final String message=msg;
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	 /**
	  * Called by the adapter for each installed app whose server version is newer.
	  */
	 public void addUpdateAll(View view, JSONObject jsonobject) {
		 updates.put(jsonobject, view);
	}
	/**
	 * Both callers pass -1 as position; an entry without a "url" is ignored, and if Downloader.run
	 * throws, nothing is added to downs.
	 */
	public void addDownload(View view, AppsListAdapter adapter, int position, JSONObject json) {
		String downloadUrl = json.optString("url");
		if (TextUtils.isEmpty(downloadUrl)) {
			return;
		}
		try {		
			downs.add(Downloader.run(this, new DownloadInstall(this, adapter, position, view, json), downloadUrl.toString()));
			
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending sync results and the staggered download runnables so none run against a
		// destroyed activity.
		hander.removeCallbacksAndMessages(null);
		// Only tasks still running are cancelled; finished or pending ones are left alone.
		for (Downloader downloader : downs) {
			if (downloader.getStatus() == AsyncTask.Status.RUNNING)
				downloader.cancel(true);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ULog.logLC("onCreate", this);
		super.onCreate(savedInstanceState);
		context = this;
		onInit(savedInstanceState);
		// Same preference file that syncSSOApps reads the server settings and offline flag from.
		shared = getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
		progressDialog = new UMProgressDialog(this);
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void onInit(Bundle savedInstanceState)
	{
		setContentView(R.layout.uapappslist);
		list = (ListView) findViewById(R.id.list);
		pm = getPackageManager();
		findViewById(R.id.leftButton).setOnClickListener(
				SettingBackListener);
		list.setDividerHeight(0);
		list.setCacheColorHint(0);
		list.setItemsCanFocus(false);
		list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		// A transparent selector, so a tapped row gets no highlight.
		list.setSelector(new ColorDrawable(0));
		tv = (TextView) findViewById(R.id.synchronizationList);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Starts one download per pending update, spaced 800 ms apart: the first at 0 ms,
				// the second at 800, the third at 1600. All of them use the adapter captured at
				// click time.
				if(updates.size()>0){
				Iterator entries = updates.entrySet().iterator();
				
				final AppsListAdapter adapter = listAdapter;
				long delay = 0;
				while(entries.hasNext()){
					Map.Entry entry = (Map.Entry)entries.next();
					final JSONObject obj = (JSONObject) entry.getKey();
					final View view1 = (View) entry.getValue();
					hander.postDelayed(new Runnable() {
						@Override
						public void run() {
							addDownload(view1, adapter, -1, obj);
						}
					}, delay);
					delay += 800;
				}
				}else{
					Toast.makeText(context, "没有需要更新的应用", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

	}

	/**
	 * 刷新应用列表
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-binding the adapter makes getView re-read the install state after returning from an
		// installer or uninstaller.
		refreshList();
	}

	/**
	 * 显示dialog，加载控件属性
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// onStart runs each time the screen becomes visible, so the sync repeats on every return;
		// until it answers, the previous arrayApp is shown and the sync-all button stays
		// unclickable.
		progressDialog.show();

		// 开一个线程加载应用
		mThreadLoadApps = new Thread()
		{
			@Override
			public void run()
			{

				syncSSOApps(hander, AppsListActivity.this);
			}
		};
		mThreadLoadApps.start();
		tv.setClickable(false);

		allAppString = LauncherUtil.getAppDATE(context);
		list = (ListView) findViewById(R.id.list);
		// On the first start arrayApp is null, so the adapter begins empty.
		listAdapter = new AppsListAdapter(this, arrayApp);

		list.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{

				// The version text set by the adapter decides whether the app is installed; see
				// addAppTopages.
				TextView v = (TextView) arg1.findViewById(R.id.txtVersion);
				addAppTopages(position, v.getText().toString());
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not used; the package's install state decides whether the uninstall
		// happened.
		if (requestCode == DELETEAPP && !LauncherUtil.isAvilible(this, deletingPackage))
		{
			LauncherUtil.deleteAppInfoFromPages(this, deletingPackage, allAppString);
			refreshList();
		}
	}

	/**
	 * Adds the tapped app to the launcher pages unless findAppToLauncher already finds its
	 * packageName there. "未安装" rows only get a toast.
	 */
	public void addAppTopages(int position, String versionTxt)
	{
		Log.v("yyy", "item " + position);
		JSONObject appinfo = (JSONObject) listAdapter.getItem(position);
		
		if ("未安装".equals(versionTxt))
		{
			Toast.makeText(context, "请先下载应用", Toast.LENGTH_SHORT).show();
			return;
		}
		if (appinfo != null)
		{
			String packeName = appinfo.optString("packageName");

			allAppString = LauncherUtil.getAppDATE(context);
			boolean isHaveApp = LauncherUtil.findAppToLauncher(context,
					packeName, allAppString);

			if (!isHaveApp)
			{
				AppInfo appToLauncher = new AppInfo();
				appToLauncher.setAppname(appinfo.optString("title"));
				appToLauncher.setVersion(appinfo.optString("andversion"));
				appToLauncher.setPackname(packeName);
				// Scope types 1 and 5 are web apps: the entry is stored with scope "1" and weburl
				// in place of the package name, while the duplicate check above still uses
				// packageName.
				if("1".equals(appinfo.optString("scop_type")) || "5".equals(appinfo.optString("scop_type"))){
					appToLauncher.setScop_type("1");
					appToLauncher.setPackname(appinfo.optString("weburl"));
				}
				appToLauncher.setJsonString(appinfo.toString());
				LauncherUtil.addAppInfoToPages(context, appToLauncher,
						allAppString);
				Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "应用已添加", Toast.LENGTH_SHORT).show();
				Log.v(TAG, "应用已经添加");
			}
		}

	}

	/**
	 * Builds the JSON request body with device id, user id and os "android"; on a JSONException
	 * the fields put so far are still returned.
	 */
	private static String getAppParams(Context context)
	{

		String deviceid = new PhoneInfo(context).getDeviceid();
		String user = new UMSharedPreferences(context).getEMMUser();

		JSONObject json = new JSONObject();

		try
		{
			json.put("deviceid", deviceid);
			json.put("userid", user);
			json.put("os", "android");
		}
		catch (JSONException e)
		{

			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Runs on the caller's thread up to the request and reports only through mHandler: 2 means
	 * offline, 0 means missing settings or credentials, 1 means a request or parse failure, and 3
	 * carries the app array.
	 */
	public static void syncSSOApps(Handler mHandler,final Activity ctx)
	{
				
		String isoffline = ctx.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE).getString("isoffline", "");
		if("true".equals(isoffline)){//如果是离线模式，就不走下面代码了
           mHandler.sendEmptyMessage(2);
			return;
		}
		
		
		final String parms = getAppParams(ctx);
		final SharedPreferences  mShared = ctx.getSharedPreferences("UAPHomeConfigure", Activity.MODE_PRIVATE);
		UMSharedPreferences usp = new UMSharedPreferences(ctx);
		String host = UAPHomeHelper.getsharedString(mShared, "emmhost");
		String port = UAPHomeHelper.getsharedString(mShared, "emmport");
		String user  = usp.getEMMUser();
		String password = usp.getEMMPasswd();
		
		// If any one of host, port, user or password is empty, code 0 is sent, which tells the
		// user to log in again.
		if(    TextUtils.isEmpty(host)
			|| TextUtils.isEmpty(port)
			|| TextUtils.isEmpty(user)
			|| TextUtils.isEmpty(password))
		{
			mHandler.sendEmptyMessage(0);
			return;
		}
		String emmHost;
		
		// The scheme comes from the "ishttps" flag; the request then goes to the mobem/app/getapps
		// path under that host and port.
		if (mShared.getBoolean("ishttps", false))
		{
			emmHost = "https://" + host + ":" + port + "/";
		}
		else
		{
			emmHost = "http://" + host + ":" + port + "/";
		}
		try
		{
			EmmUtil.getRequest(emmHost + "mobem/app/getapps", "none", parms,
					new HttpCallback() {

						@Override
						public void execute(String result) {
							Log.i("LLT", result);
							JSONArray array = null;
							try {
								JSONObject json = new JSONObject(result);
								json = json.getJSONObject("data");
								String code = json.getString("code");
								String msg = json.getString("msg");
								// Code "0" only shows the server's msg as a toast; parsing
								// continues, and a missing "apps" array ends in code 1.
								if ("0".equals(code)) {
									runThread(ctx,msg);
								}
								array = json.getJSONArray("apps");
								// 保存应用标识
								String appKey = array.getJSONObject(0).optString(
										"applicationId");
								mShared.edit().putString("appkey", appKey).commit();
								Message m = Message.obtain();
								m.what = 3;
								m.obj = array;
								mHandler.sendMessage(m);
							} catch (Exception e) {

								mHandler.sendEmptyMessage(1);
								e.printStackTrace();
							}
						}

					});
		}
		catch (Exception e)
		{
			// Covers failures thrown by EmmUtil.getRequest itself, as opposed to those inside the
			// callback.
			mHandler.sendEmptyMessage(1);
			e.printStackTrace();
		}
	}

	// 重新加载应用列表
	public void refreshList()
	{
		// Does nothing until both the list and an adapter exist; it re-enables the sync-all button
		// once data is bound.
		if (list != null && listAdapter != null)
		{
			list.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			if (tv != null)
			{
				tv.setClickable(true);
			}

		}
	}

	private View.OnClickListener SettingBackListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// Result code 45678 tells the caller this screen was closed through its back button.
			setResult(45678);
			finish();
		}

	};
	


	@Override
	public void onAfterInit()
	{
	}

	@Override
	public String getNameSpace()
	{
		return null;
	}

	@Override
	public String getControllerName()
	{
		return null;
	}

	@Override
	public String getContextName()
	{
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes with result 45678 and clears list, data and adapter, so a sync result that
		// arrives later skips the rebuild; returning false leaves the key unconsumed.
		if (keyCode != KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
		finish();
		setResult(45678);
		 list = null;
		allAppString = "";
		arrayApp = null;
		listAdapter = null;
		return false;
	}

}
