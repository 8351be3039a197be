/*
 * An Android home screen that shows apps as icons on a paged drag-and-drop grid, with the layout
 * stored as a string through LauncherUtil. onCreate builds the grid from that stored layout via
 * getDB, then a background thread syncs the app list; the handler saves the list and recounts apps
 * whose installed version is older than the server's. A tap on a grid item either opens the app
 * (natively by intent, or as a web app after a server round trip) or, in delete mode, uninstalls
 * the app or drops its icon. Returning activities report back through onActivityResult, which
 * trims or rebuilds the grid. The pages list is shared state, read and changed by the adapter, the
 * click handlers and the badge fetch.
 */
package com.galnovex.uap.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.db.R;
import com.galnovex.uap.download.UpdateManger;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.emm.services.HttpHelper;
import com.galnovex.uap.emm.util.EmmUtil;
import com.galnovex.uap.emm.util.EnterpriseMobileManager;
import com.galnovex.uap.emm.util.UMDevice;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.home.UAPHomeApplication;
import com.galnovex.uap.setting.UAPConfigActivity;
import com.galnovex.uap.setting.UAPToken;
import com.galnovex.uap.ui.AppsListActivity;
import com.galnovex.uap.ui.WebappActivity;
import com.galnovex.uap.um.control.UMProgressDialog;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.util.UAPHomeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher activity that is its own grid click listener and keeps the page model, the adapter and
 * the list of apps needing updates in sync with storage.
 */
@SuppressLint("NewApi")
public class Portal extends UMActivity implements OnClickListenerDropGrid, OnItemClickListenerDropGrid
{
	private static final String TAG = "Portal";
	/**
	 * Path appended to the stored host and port to build the URL for the badge-count request.
	 */
	private static String PUSH_NUMBER = "/umserver/common/getPushNumber";
	private Handler handler;
	private PackageManager packManager;
	private SharedPreferences shared;
	private UMProgressDialog progressDialog;
	private Activity context;
	private UMSharedPreferences umShared;
	private ImageView mPageImage;
	/**
	 * Bundle key under which the grid's current page index is saved and restored.
	 */
	private String CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY";
	private List<ImageView> listImg = new ArrayList<ImageView>();
	private List<Page> pages = new ArrayList<Page>();
	/**
	 * Read from the "isoffline" preference in onCreate; when true, checkUpdate is skipped.
	 */
	private boolean isOffLine;
	private boolean doubleExit = true;
	/**
	 * Starting at -1 means the first back press is always more than 2000 ms after lastTime, so it
	 * shows the exit prompt instead of exiting.
	 */
	private long lastTime = -1;
	/**
	 * Apps whose installed version is older than the server's, rebuilt by getSSOApps; openApp
	 * matches against it by name to block the launch.
	 */
	private ArrayList<AppInfo> ssoAppList;
	private List<AppInfo> tempApps;
	/**
	 * Package picked for uninstall, checked again in onActivityResult when request 1111 returns.
	 */
	private String mPackageName;
	private PagedDragDropGrid gridview;
	private PortalPagedDragDropGridAdapter adapter;
	private HttpHelper mHelper;
	private LinearLayout mSettingView;
	private LinearLayout syncAppImageView;
	private LinearLayout mLine;
	private RelativeLayout appNumLayout;
	private TextView appNum;
	private ImageView appAddBtn;
	/**
	 * Page and item indices of the last tapped icon, used to delete it after an uninstall.
	 */
	private int mItemIndex;
	private int mPageIndex;
	/**
	 * Raw stored layout string loaded by getDB and passed to LauncherUtil lookups.
	 */
	private String allAppString;
	/**
	 * Request code for screens whose return causes the grid to be reloaded from storage.
	 */
	public static final int APPLIST = 45678;
	private TextView mTitleView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UAPHomeApplication.getInstance().addActivity(Portal.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.example);
		this.context = Portal.this;
		packManager = getPackageManager();
		shared = getSharedPreferences(
				"UAPHomeConfigure",
				Context.MODE_PRIVATE);
		umShared = new UMSharedPreferences(this);
		UMDevice.setDensity(this);
		UMDevice.setScaledDensity(this);
		progressDialog = new UMProgressDialog(this);
		ssoAppList = new ArrayList<AppInfo>();
		// Case-insensitive compare, so a missing key (default "false") means online.
		isOffLine = shared.getString("isoffline",
				"false").equalsIgnoreCase("true");
		
		initView();
		initAppList();
		// Created on the main thread, so handleMessage runs on the UI thread and may touch views;
		// it is assigned before the sync thread starts, so that thread never sees a null handler.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Message 3 carries the synced app list as a JSONArray, which is saved before the
				// update count is refreshed.
				if (msg.what == 3) {
					Object appListObject = msg.obj;
					if (appListObject != null
							&& appListObject instanceof JSONArray) {
						UAPHomeHelper.saveApps(context,
								(JSONArray) appListObject);
					}
					getSSOApps();
				}
				// Runs for every message the handler receives, not only message 3.
				if (!isOffLine)
				{
					checkUpdate();
				}
			}
		};

		new Thread(new Runnable()
		{
			@Override
            public void run()
			{
				AppsListActivity.syncSSOApps(handler, Portal.this.context);
			}
		}).start();
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1111 is the uninstall request from onClick; the result code is not checked, and the icon
		// is removed only if the package is really gone, so a cancelled uninstall leaves it in
		// place.
		if (requestCode == 1111)
		{
			if (!LauncherUtil.isAvilible(this, mPackageName))
			{
				adapter.deleteItem(mPageIndex,
						mItemIndex);
				gridview.notifyDataSetChanged(adapter);
				LauncherUtil.saveAppDATE(this,
						pages);
			}
		}
		// After settings, the apps list or a web app returns, the layout is reread from storage
		// and bound to a new adapter.
		if (APPLIST == requestCode) {
			allAppString = "";
			getDB();
			adapter = new PortalPagedDragDropGridAdapter(this, gridview, pages);
			gridview.setAdapter(adapter);
			gridview.setItemIcon(mLine);
			gridview.notifyDataSetChanged(adapter);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Location tracking is turned on only when the "trackflag" preference is "1" and
		// EnterpriseMobileManager does not report the device as protected.
		if ("1".equals(shared.getString("trackflag", "0"))
				&& (!EnterpriseMobileManager.getBprotected(this)))
		{
			EmmUtil.openGPS(this, 1);
		}
	}

	@Override
    protected void onResume()
	{
		super.onResume();
		// Runs on every return to the foreground, so the badge and the update count stay current.
		getBageNum();
		getSSOApps();// 统计需要更新的应用数量
	}

	private void initView()
	{

		gridview = (PagedDragDropGrid) findViewById(R.id.gridview);
		mSettingView = (LinearLayout) findViewById(R.id.goSetBtn);
		syncAppImageView = (LinearLayout) findViewById(R.id.addAppBtn);
		appAddBtn = (ImageView) findViewById(R.id.add_app);
		mTitleView = (TextView) findViewById(R.id.title_name);
		appNumLayout = (RelativeLayout) findViewById(R.id.appNumLayout);
		appNum = (TextView) findViewById(R.id.appNum);
		mLine = (LinearLayout) findViewById(R.id.line);

		mSettingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saves the current icon order before leaving so it survives the round trip.
				if (pages != null && pages.size() > 0) {
					LauncherUtil.saveAppDATE(Portal.this, pages);
				}
				Intent intent = new Intent(Portal.this, UAPConfigActivity.class);
				startActivityForResult(intent, APPLIST);
			}
		});
		syncAppImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (pages != null && pages.size() > 0) {
					LauncherUtil.saveAppDATE(Portal.this, pages);
					// pages is emptied because, on return, getDB either appends default pages to
					// it or replaces it.
					pages.clear();
				}
				Intent intent = new Intent(Portal.this, AppsListActivity.class);
				startActivityForResult(intent, APPLIST);
			}
		});
	}

	private void initAppList()
	{
		getDB();
		adapter = new PortalPagedDragDropGridAdapter(this, gridview, pages);
		gridview.setAdapter(adapter);
		gridview.setClickListener((OnClickListenerDropGrid) this);
		gridview.setOnItemClickListener(this);
		gridview.setOnPageChangedListener(new OnPageChangedListener()
		{
			@Override
            public void onPageChanged(PagedDragDropGrid pagedWithIndicatorsView, int index)
			{
				// Highlights the indicator dot at the new page index and sets every other dot to
				// the non-current image.
				for (int i = 0; i < gridview.mLine.getChildCount(); i++)
				{
					if (i == index)
					{
						((ImageView) gridview.mLine.getChildAt(i))
								.setBackgroundResource(R.drawable.launcher_dotcurrent);
					}
					else
					{
						((ImageView) gridview.mLine.getChildAt(i))
								.setBackgroundResource(R.drawable.launcher_dotothers);
					}
				}
			}
		});
		gridview.setItemIcon(mLine);
	}

	// 检测是否需要更新
	private void checkUpdate()
	{
		Intent i = this.getIntent();
		// The update check runs only when the launching intent has isLoginChk set to true.
		Boolean isLoginChk = Boolean.valueOf(i.getBooleanExtra("isLoginChk",
				false));
		if (isLoginChk)
		{
			UpdateManger updatemanger = new UpdateManger(this.context);
			updatemanger.updateInfo();
		}
	}

	private void getBageNum()
	{
		// The request is made off the main thread; only the grid refresh is posted back to the UI
		// thread.
		new Thread(new Runnable()
		{

			@Override
            public void run()
			{
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("usercode", umShared.getEMMUser());
					String url = "http://"
							+ shared.getString("host", "")
							+ ":"
							+ shared.getString("port", "")
							+ PUSH_NUMBER;
					EmmUtil.getRequestMap(url, params, "post", 30, new HttpCallback()
					{
						@Override
                        public void execute(String resultStr)
						{
							try
							{
								JSONObject jo = new JSONObject(resultStr);
								// getString throws if "flag" is missing, which skips the badge
								// update through the catch below.
								jo.getString("flag");
								String pushnum = jo.getString("pushnumber");
								// Only page 0 is searched, and only the first item with the fixed
								// name gets the push number.
								List<AppInfo> items = pages.get(0).getItems();
								for (AppInfo app : items) {
									String name = app.getAppname();
									if (name.equalsIgnoreCase("移动审批")) {
										app.setBageNum(pushnum);
										break;
									}
								}
								
								context.runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										gridview.notifyDataSetChanged(adapter);
									}

								});
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void getDB()
	{

		allAppString = LauncherUtil.getAppDATE(context);
		com.galnovex.uap.um.log.Log.i("fff", allAppString);

		// With no stored layout, two empty pages are created and saved at once, so the next launch
		// finds a stored layout.
		if (TextUtils.isEmpty(allAppString))
		{
			Page page1 = new Page();
			page1.setItems(new ArrayList<AppInfo>());
			pages.add(page1);
			Page page2 = new Page();
			page2.setItems(new ArrayList<AppInfo>());
			pages.add(page2);
			LauncherUtil.saveAppDATE(this, pages);
		}
		else
		{
			// Replaces the pages list with the one parsed from the stored string, resolving apps
			// against the PackageManager.
			pages = LauncherUtil.getLaucher(this, allAppString, packManager);
		}

	}

	private void getSSOApps()
	{
		if (ssoAppList != null)
		{
			ssoAppList.clear();
		}
		JSONArray appJsonArray = UAPHomeHelper.getApps(context);
		// Counts an app only if it is on the launcher layout, has an "andversion", and
		// UpdateManger.isUpt reports the installed versionName as outdated; getPackageInfo throws
		// for a missing package, and the catch skips that entry.
		for (int i = 0; i < appJsonArray.length(); i++)
		{
			AppInfo appInfo = new AppInfo();

			try
			{
				JSONObject appInfoJson = appJsonArray.getJSONObject(i);
				AppInfo noUpdateApp = LauncherUtil.getAppToLauncher(
						context,
						appInfoJson.optString("packageName"), allAppString);

				if (noUpdateApp != null) {
					if (!TextUtils
							.isEmpty(appInfoJson.optString("andversion"))) {
						PackageInfo info = packManager
								.getPackageInfo(
										appInfoJson
												.optString("packageName"),
										PackageManager.GET_ACTIVITIES);
						String localversion = info.versionName;
						if (UpdateManger.isUpt(localversion,
								appInfoJson.optString("andversion"))) {
							// Only the title and the update flag are stored, since openApp matches
							// these entries by name alone.
							appInfo.setAppname(appInfoJson.optString("title"));
							appInfo.setUpt(true);
							ssoAppList.add(appInfo);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// For example, three server apps with two outdated show "2"; with none, the badge is
		// hidden.
		if (ssoAppList.size() > 0)
		{
			appNumLayout.setVisibility(View.VISIBLE);
			appNum.setText("" + ssoAppList.size());
		}
		else
		{
			appNumLayout.setVisibility(View.GONE);
		}

	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the page index saved by onSaveInstanceState under the same key.
		int currentPage = savedInstanceState.getInt(CURRENT_PAGE_KEY);
		gridview.restoreCurrentPage(currentPage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(CURRENT_PAGE_KEY, gridview.currentPage());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add("Reset").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener()
				{
					@Override
                    public boolean onMenuItemClick(MenuItem menuItem)
					{
						// Rebinds the grid to the current pages with fresh adapter instances.
						gridview.setAdapter(new PortalPagedDragDropGridAdapter(
								Portal.this, gridview, pages));
						gridview.notifyDataSetChanged(new PortalPagedDragDropGridAdapter(
								Portal.this, gridview, pages));
						return true;
					}
				});
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While icons show delete marks, any key leaves delete mode, stops the icon animations and
		// returns false without calling the superclass.
		if (adapter.showDelete) {
			adapter.showDelete = false;
			adapter.dataChange();
			gridview.cancelAnimations();
			return false;
		} else {
			if (doubleExit && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				
				// Example: a press at t=10000 with lastTime -1 shows the prompt and sets lastTime;
				// a second press at t=11500 is 1500 ms later, so the app exits.
				if (System.currentTimeMillis() - lastTime > 2000)
				{
					Log.i("1");
					Toast.makeText(this, "请再按一次返回键退出程序", Toast.LENGTH_LONG).show();
					lastTime = System.currentTimeMillis();
					return true;
				}
				else
				{
					// Before exiting, GPS is closed, the login flag is cleared and pages is
					// emptied; System.exit then ends the process.
					EmmUtil.closeGPS(this);
					UAPToken.ISLOGIN = false;
					pages.clear();
					this.finish();
					System.exit(1);
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
	}
	


	public boolean filterApp(ApplicationInfo info)
	{
		// Returns true for updated system apps and for non-system apps, and false only for system
		// apps that have not been updated.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
		{
			return true;
		}
		else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v, int index,int item ,boolean onOff)
	{
		
		Log.v("yyy", "alex :" + item);
		// An item named "add" is the placeholder icon that opens the apps list instead of an app.
		if ("add".equals(pages.get(index).getItems().get(item)
				.getAppname()))
		{
			pages.clear();
			startActivityForResult(new Intent(this, AppsListActivity.class),
					APPLIST);
		}
		else
		{
			// Outside delete mode a tap opens the app; the indices are still recorded.
			if (!adapter.showDelete) {
				mPageIndex = index;
				mItemIndex = item;
				openApp((AppInfo) pages.get(index).getItems().get(item));
			} else {
				mPageIndex = index;
				mItemIndex = item;
				Log.d("yyy", "delete---");
				// When onOff is true the tap only logs; the delete runs only when it is false.
				if (onOff) {
					Log.d("yyy", "delete---long");
				} else {
					mPackageName = pages.get(index).getItems().get(item)
							.getPackname();
					// An installed package goes to the system uninstall screen, and the icon is
					// removed later in onActivityResult; for a package that is not installed, the
					// icon is removed and the layout saved at once.
					if (LauncherUtil.isAvilible(this, mPackageName)) {
						Intent dele = new Intent(Intent.ACTION_DELETE,
								Uri.parse("package:" + mPackageName));
						startActivityForResult(dele, 1111);
					} else {
						adapter.deleteItem(mPageIndex,
								mItemIndex);
						gridview.notifyDataSetChanged(adapter);
						LauncherUtil.saveAppDATE(this,
								pages);
					}
				}

			}
		}

	}

	@Override
    public String getContextName()
	{
		// Returns null.
		return null;
	}


	private void openApp(AppInfo app)
	{
		// 遍历是否存在ssoAppList中的应用，如果存在，不执行应用的启动，提示更新该应用
		boolean needUpdate = false;
		// Matches by app name against the outdated list, so an outdated app shows a toast instead
		// of launching.
		for (int x = 0; x < ssoAppList.size(); x++) {
			if (ssoAppList.get(x).getAppname().equals(app.getAppname())) {
				needUpdate = true;
				break;
			}
		}
		if (needUpdate) {
			Toast.makeText(context, "应用未更新，请到应用列表中下载最新应用",
					Toast.LENGTH_LONG).show();
		} else {
			progressDialog.show();
			JSONObject jsonObj;
			String content = app.getJsonString();
			jsonObj = null;
			try {
				// Malformed JSON falls back to an empty object, whose "scop_type" reads as "", so
				// the app is opened natively.
				jsonObj = new JSONObject(content);
			} catch (JSONException e) {
				jsonObj = new JSONObject();
				e.printStackTrace();
			}
			// Only scop_type values "1" and "5" go to the web-app path.
			if (!"1".equals(jsonObj.optString("scop_type"))
					&& (!"5".equals(jsonObj.optString("scop_type")))) {
				openAndroidapp(app, content);
			} else {
				openWebapp(jsonObj);
			}

		}

	}

	private void openWebapp(JSONObject jsonObj) {
		final String url = jsonObj.optString("weburl");
		final Map<String, String> params = new HashMap<String, String>();
		String userCode = umShared.getEMMUser();
		String token = shared.getString("nctoken", "");
		String host = shared.getString("host", "");
		String port = shared.getString("port", "");
		String weburl = url + "?maurl=" + host + ":" + port + "&uname="
				+ userCode + "&nctoken=" + token + "&ucode=" + userCode;

		// Posts the server base URL, the user code and the Base64-encoded token to the app's
		// weburl.
		params.put("url", "http://" + host + ":" + port);
		params.put("uname", userCode);
		params.put("nctoken", new String(Base64.encode(token.getBytes(), Base64.DEFAULT)));
		params.put("ucode", userCode);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request runs on a worker thread; the response's "url" is opened in
					// WebappActivity under APPLIST, so the grid reloads on return, and every
					// failure path dismisses the progress dialog.
					EmmUtil.getRequestMap(url, params, "post", 30,
							new HttpCallback() {
								@Override
								public void execute(String resultStr) {
									if (TextUtils.isEmpty(resultStr)) {
										Log.w("错误", "服务器返回信息：异常，请检查网络");
									}
									try {
										JSONObject jo = new JSONObject(
												resultStr);
										String webappUrl = jo.getString("url");
										Intent openAppIntent = new Intent(
												Portal.this,
												WebappActivity.class);
										openAppIntent.putExtra("url", webappUrl);
										progressDialog.dismiss();
										startActivityForResult(openAppIntent,
												APPLIST);
									} catch (Exception e) {
										progressDialog.dismiss();
										e.printStackTrace();
									}

								}
							});
				} catch (Exception e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void openAndroidapp(AppInfo app, String content) {
		// For a package that is not installed, it is removed from the stored layout, pages is
		// cleared, and the apps list opens for reinstall.
		if (!LauncherUtil.isAvilible(this, app.getPackname())) {
			Toast.makeText(this, "请先去应用列表下载安装", Toast.LENGTH_LONG)
					.show();
			LauncherUtil.deleteAppInfoFromPages(context,app.getPackname(), allAppString);
			progressDialog.dismiss();
			pages.clear();
			startActivityForResult(
					new Intent(this, AppsListActivity.class), APPLIST);
		} else {
			// With no stored JSON the package's default launch intent is used.
			if (TextUtils.isEmpty(content)) {
				Intent intent = getPackageManager()
						.getLaunchIntentForPackage(app.getPackname());
				progressDialog.dismiss();
				startActivity(intent);
			} else {
				String classname = "";
				String packagename = "";
				try {
					JSONObject jo = new JSONObject(content);
					classname = jo.optString("classname");
					packagename = jo.optString("packageName");
					// Example: "com.x.MainController" is cut at the last 'C' to "com.x.Main",
					// which is then used as the intent action.
					if (classname.endsWith("Controller")) {
						classname = classname.substring(0,
								classname.lastIndexOf("C"));
					}
					startActivity(new Intent(classname));
				} catch (Exception e) {
					if (!LauncherUtil.isAvilible(Portal.this,
							packagename)) {
						Toast.makeText(Portal.this, "先去应用列表安装",
								Toast.LENGTH_SHORT).show();
					}
					// If no activity handles that action, the package's default launch intent is
					// used instead.
					if (e instanceof ActivityNotFoundException) {
						Intent intent = getPackageManager()
								.getLaunchIntentForPackage(
										app.getPackname());
						startActivity(intent);
					}
					e.printStackTrace();
				}
				progressDialog.dismiss();
			}
		}
	}

	private void runThread(final String msg)
	{
		// Shows a short toast on the UI thread, so it may be called from any thread.
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	@Override
    public void onInit(Bundle savedInstanceState)
	{
	}

	@Override
    public void onItemClick(String channelID, int x, int y, int item,
			boolean onOff)
	{
	}


}
