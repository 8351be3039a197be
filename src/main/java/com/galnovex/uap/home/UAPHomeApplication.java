/*
 * Application entry point that sets up process-wide services at start: a minute-tick receiver,
 * JPush tagged with the value from JpushUtil.getImei, two preference stores and, when the current
 * process resolves to an app label, the YYIM chat client. The chat notification listener reads
 * each message's JSON content for a title, description and share URL, and builds an Intent for
 * WebappActivity. When that URL is on the configured host, the Intent's URL also gets the host,
 * port, token and decrypted EMM user code. Registered activities are held as soft references so
 * exit() can finish those still alive.
 */
package com.galnovex.uap.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;
import com.galnovex.uap.emm.util.UMSharedPreferences;
import com.galnovex.uap.im.provider.CusTokenProvider;
import com.galnovex.uap.jpush.JpushUtil;
import com.galnovex.uap.jpush.PushSet;
import com.galnovex.uap.ui.WebappActivity;
import com.galnovex.uap.um.core.UAPMobileApplication;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Application入口类
 *
 */
public class UAPHomeApplication extends UAPMobileApplication {
	private static UAPHomeApplication instance;
	private SharedPreferences shared;
	private UMSharedPreferences umShared;
	private List<SoftReference<Activity>> activityList = new LinkedList<SoftReference<Activity>>();

	/**
	 * 应用的入口方法
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		final IntentFilter tickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);  
		// ACTION_TIME_TICK reaches only receivers registered at runtime, so UAPReceiver gets a
		// broadcast every minute while the process lives.
		registerReceiver(new UAPReceiver(), tickFilter);  
		
		JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        new PushSet(this).setTag(JpushUtil.getImei(this));        
		
		// Both stores must exist before the listener below runs, because its response intent reads
		// the token, host, port and user code from them.
		shared = this.getSharedPreferences("UAPHomeConfigure", 0);
		umShared = new UMSharedPreferences(this);
		
		String currentProcessName = getAppName();
		// getAppName returns null when no process matches this pid or the label lookup fails, and
		// then none of the chat setup below runs.
		if (TextUtils.isEmpty(currentProcessName)) {
			return;
		}
		
		YYIMChat.getInstance().init(this);
		//配置日志的输出级别
		YYIMChat.getInstance().configLogger(android.util.Log.VERBOSE, true, true, false);

		YYIMLogger.d(" base application", "application on create!");
		YYIMProviderHandler.getInstance().registerTokenProvider(new CusTokenProvider());
		
		//配置消息提示对象
		YYIMChatManager.getInstance().getYmSettings().setMessageNotifyListener(new YYMessageNotifyListener() {

            @Override
            public int getNotificationIcon() {
                return 0;
            }

            @Override
            public int getNotificationIconLevel() {
                return 0;
            }

            @Override
            public String getNotificationTitle(final YYMessage message) {
                String title=null;
                // Expects a body like {"content":{"shareTitle":...}}. A body that is not JSON or
                // has no content object is logged and gives null, while a missing shareTitle gives
                // an empty string through optString.
                String content = message.getMessage();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    jsonObject = jsonObject.getJSONObject("content");
                    title = jsonObject.optString("shareTitle");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return title;
            }

            @Override
            public String getNotificationTotal(YYMessage message, int cmds, int msgs) {
                return null;
            }

            @Override
            public String getNotificationMessage(YYMessage message) {
                // Parsed the same way as the title, reading shareDesc instead.
                String shareDesc = null;
                String content = message.getMessage();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    jsonObject = jsonObject.getJSONObject("content");
                    shareDesc = jsonObject.optString("shareDesc");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return shareDesc;
            }

            @Override
            public Intent getNotificationResponse(final YYMessage message) {
                Intent intent = null;
                try {
                String content = message.getMessage();
                JSONObject jsonObject = new JSONObject(content);
                jsonObject = jsonObject.getJSONObject("content");
                String shareUrl = jsonObject.optString("shareUrl");
                String shareTitle = jsonObject.optString("shareTitle");
                String ucode = umShared.getEMMUser();
                String token = shared.getString("nctoken", "");
                String host = shared.getString("host", "");
                String port = shared.getString("port", "");
                try {
                    if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(Uri.parse(shareUrl).getHost())) {
                        shareUrl = shareUrl + "&maurl=http://" + host + ":" + port+"&nctoken="+new String(URLEncoder.encode(token, "UTF-8"))+"&ucode="+ucode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent = new Intent(UAPHomeApplication.this, WebappActivity.class);
                intent.putExtra("url", shareUrl);
                intent.putExtra("title", shareTitle);
                // CLEAR_TOP reuses a WebappActivity already in the task by finishing the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }catch (Exception e) {
                    // When the message content cannot be parsed, the returned intent is null.
                    e.printStackTrace();
                }
                return intent;
            }
        });
		//设置IM默认服务器
		YYIMPreferenceConfig.getInstance().setString("IM_SERVER", "chat-server.example");
		YYIMPreferenceConfig.getInstance().setString("IM_SERVER_PORT", "5227");
		
		//设置文件服务器的地址
		YYIMPreferenceConfig.getInstance().setString("FILE_SERVER", "https://msg-host.example/sysadmin/rest/resource");
		
		YYIMPreferenceConfig.getInstance().setString("MODIFY_PASSWORD_SERVLET", "https://msg-host.example/sysadmin/rest/user");
        YYIMPreferenceConfig.getInstance().setString("MESSAGE_VERSION_SERVER", "https://msg-host.example/sysadmin/rest/version");

		//用于注册配置服务器
		YYIMPreferenceConfig.getInstance().setString("REGITER_SERVER", "http://msg-host.example/demo/register");

	}


	public static UAPHomeApplication getInstance() {
		// A new object is built here only if this is called before onCreate has run, and that
		// object has not been through onCreate. After start this returns the running application.
		if (instance == null) {
			instance = new UAPHomeApplication();
		}
		return instance;
	}
	
	public void addActivity(Activity act) {
		// A soft reference lets a finished activity be collected, and exit() skips entries already
		// cleared.
		final SoftReference<Activity> ref = new SoftReference<Activity>(act);
		activityList.add(ref);
	}
	
	public void exit() {
		 // Finishes each registered activity that is still reachable; the list itself is left as
		 // it is.
		 for(SoftReference<Activity> ref : activityList){
 			Activity act = ref.get();
 			if(act!=null)
 				act.finish();
 		}
	}

	/**
	 * 获取当前进程对应的应用名称
	 * @return 应用名称
	 */
	public String getAppName() {
		// Returns the application label, not the process name. info.processName is used as a
		// package name, so only a process named exactly after an installed package resolves. A
		// process such as pkg:remote throws, is logged and yields null.
		int pid = android.os.Process.myPid();
		String processName = null;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List l = activityManager.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pid) {
					CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					// If the label is some other CharSequence type, the cast throws inside the
					// try, the loop goes on past this pid, and the result stays null.
					processName = (String) c;
					break;
				}
			} catch (Exception e) {
				YYIMLogger.d("base application", e);
			}
		}
		return processName;
	}
}
