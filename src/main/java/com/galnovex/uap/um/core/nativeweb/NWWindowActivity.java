/*
 * Shows one page of a registered native-web project. openPage splits its text into app and page,
 * fetches the project through NativeWebHelper, registers it in OpenPageCB1, and then starts this
 * activity with appid and page extras in OpenPageCB2. onCreate resolves the project and the page
 * view, then loads the page's controller into the container. onAfterInit downloads the page's DSL
 * text on a background thread and hands it back on the UI thread to getCallback. getCallback sets
 * the text as the DynamicView value and fires the onload and then the onresume events.
 */
package com.galnovex.uap.um.core.nativeweb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.control.DynamicView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.EventObject;
import com.galnovex.uap.um.runtime.UMJS;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.SimpleCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class NWWindowActivity extends UMWindowActivity {
	private DynamicView main = null;
	private static final String TAG = "NWWindowActivity";
	/**
	 * Random for each instance. getInnerTag combines it with the page, so two instances of the
	 * same page get different tags.
	 */
	private String innerId = UUID.randomUUID().toString();
	private NativeWebViewDefine current = null;
	private String page = "";
	private NativeWebProject project = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");

		MODEL = 1;
		main = new DynamicView(this);
		main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String appID = this.getIntent().getStringExtra("appid");
		Log.d(TAG, "onCreate - appid is " + appID);
		this.project = NativeWebHelper.getProject(appID);
		// An unknown appid shows a message and returns before setContentView, so the DynamicView
		// is never attached.
		if (this.project == null) {
			super.showMessage("未知的appid - " + appID);
			return;
		}
		// 为启动过程中访问APPID所用
		NativeWebProject.PROJECT_NAME = appID;
		ApplicationContext.getCurrent(this).setApplicationID(appID);

		NativeWebHelper.clearDrawableResource(this);
		
		this.page = this.getIntent().getStringExtra("page");
		Log.d(TAG, "onCreate - page is " + this.page);
		// current must be set here, because onAfterInit later reads current.getDsl().
		current = this.project.getView(page);
		if (current == null) {
			super.showMessage("error", "页面没有找到 - " + page);
			return;
		}

		super.ShowSpinner("正在加载Controller文件...");
		String controllerUrl = this.current.getController();
		Log.d(TAG, "onCreate - controller is " + this.page);
		if (controllerUrl.startsWith("http://") || controllerUrl.startsWith("https://")) {
			super.getContainer().loadUrl(controllerUrl, this);
		} else {
			super.getContainer().loadUrl("file://" + controllerUrl, this);
		}
		setContentView(main);
	}

	public UMWindow getCurrentWindow() {
		UMWindow window=new UMWindow(this);
		// Attributes are passed as alternating name and value entries.
		window=(UMWindow)ThirdControl.createControl(window,11102, 
				new String[]{
				"orientation","vertical",
				"halign","center",
				"height","fill",
				"width","fill",
				"valign","TOP"
				});
		return window;
	}

	@Override
	public String getContextName() {
		return null;
	}

	protected String getInnerTag() {
		return innerId + "[" + this.page + "]";
	}
	
	@Override
	public void onInit(Bundle savedInstanceState) {
	}
	
	@Override
	public void onError(String message) {
		super.DismissSpinner();
		super.onError(message);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAfterInit() {
		Log.d(TAG, "onAfterInit - " + page);

		// Replaces the controller-loading spinner with the page-loading spinner.
		super.DismissSpinner();
		super.ShowSpinner("正在加载动态页面...");

		// ======= 调用DSL接口,取得JSON字符串 ==========
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "onAfterInit - loading dsl page");
					final String result = getHttpContent(current.getDsl());
					runOnUiThread(new Runnable() {public void run() {
						getCallback.callback(1, result);
					}});
				} catch (final Exception ee) {
					Log.e(TAG, "onAfterInit - dsl not loaded", ee);
					runOnUiThread(new Runnable() {public void run() {
						getCallback.callback(0, "页面描述下载失败 - " + ee.getMessage());
					}});
				}
			}
		}).start();
	}
	
	/**
	 * Status 1 carries the DSL text, and any other status carries an error message that is shown
	 * as a long toast. Event handlers run only after the DSL has been applied.
	 */
	SimpleCallback getCallback = new SimpleCallback() {
		@Override
		public void callback(int Status, Object result) {
			NWWindowActivity.super.DismissSpinner();
			if (Status == 1) {
				NWWindowActivity.this.main.setProperty("value", result.toString());
				
				for(EventObject p : NWWindowActivity.this.getEventCollection("onload")) {
					p.execute(NWWindowActivity.this);
				}
				
				for(EventObject p : NWWindowActivity.this.getEventCollection("onresume")) {
					p.execute(NWWindowActivity.this);
				}
 			} else {
				Toast.makeText(NWWindowActivity.this, result.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};

	private String getHttpContent(String dslUrl) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(dslUrl);
		HttpResponse response = httpClient.execute(get);
		// Any status other than 200, e.g. 404, becomes an exception "umstatuscode:404", which
		// onAfterInit reports as a failed page download.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("umstatuscode:" + response.getStatusLine().getStatusCode());
		}
		InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(), Charset.forName("UTF-8"));
		BufferedReader bf = new BufferedReader(reader);
		StringBuilder sb = new StringBuilder();
		String s = null;
		// readLine drops line terminators, so the returned text has its lines joined without
		// newlines.
		while ((s = bf.readLine()) != null) {
			sb.append(s);
		}
		bf.close();
		reader.close();
		return sb.toString();
	}

	
	@Override
	protected void runAction(String name, UMEventArgs e, View sender) {
		Log.d(TAG, "runAction - " + name);
		// "action:save" and "save" resolve to the same action. A bare "action:" leaves an empty
		// name and returns.
		if (name.startsWith("action:")) {
			name = name.substring("action:".length());
		}
		
		if (TextUtils.isEmpty(name)) return;

		ACTOrder action = super.getActionOrder(name);
		if (action == null) {
			Toast.makeText(this, "没有找到action - " + name, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// A null argument is replaced by a fresh UMEventArgs.obtain(this), so actions always
			// receive arguments.
			if (e == null) {
				action.execute(this, UMEventArgs.obtain(this), sender);
			} else {
				action.execute(this, e, sender);
			}
		}catch (Exception ee) {
			// Failures inside the action are logged and shown as a toast instead of being thrown
			// to the caller.
			String msg = "没有找到action - " + name + "\n"
					+ ee.getMessage();
			Log.e(TAG, msg, ee);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unchecked")
	public static void openPage(UMActivity ctx, String text, SimpleCallback callback) {
		Log.d(TAG, "openPage - " + text);
		MODEL = 1;
		
		String app, startPage = "nativeweb_auto_start_page";
		// Only a '#' after the first character splits the text: "crm#list" gives app "crm" and
		// page "list", "crm" keeps the default page, and "#list" has q == 0, so all of "#list"
		// becomes the app.
		int q = text.indexOf("#");
		if (q > 0) {
			app = text.substring(0, q);
			startPage = text.substring(q + 1);
		} else {
			app = text;
		}
		// 取得工程文件，并注册
		NativeWebHelper.get(app, new OpenPageCB1(ctx, startPage, callback), true);
	}

	/**
	 * Receives the project download result. On status 1 the result must be project JSON with a
	 * non-empty appid before registration continues in OpenPageCB2, which dismisses the spinner
	 * shown here.
	 */
	private static class OpenPageCB1 implements SimpleCallback {
		private UMActivity mCtx = null;
		private SimpleCallback mCallback = null;
		private String mStart = "";
		public OpenPageCB1(UMActivity ctx, String start, SimpleCallback callback) {
			this.mCtx = ctx;
			this.mStart = start;
			this.mCallback = callback;
		}
		
		@Override
		public void callback(int Status, Object result) {
			Log.d(TAG, StringFormat.format("OpenPageCB1 - [{0}]{1}", Status, result));
			if (Status == 1) {
				try {
					mCtx.ShowSpinner("正在下载资源文件，请稍候...");
					JSONObject project = new JSONObject(result.toString());
					String appId = project.optString("appid", "");
					if (TextUtils.isEmpty(appId)) {
						throw new Exception("没有找到appid");
					};
					// 注册页面
					NativeWebHelper.register(mCtx, project, true, new OpenPageCB2(mCtx, mStart, mCallback));
				} catch (Exception ee) {
					// OpenPageCB2 will not run on this path, so the spinner is dismissed here.
					mCtx.DismissSpinner();
					mCtx.showMessage("无效的工程文件 - " + ee.getMessage());
				}
			} else {
				UMJS.toast(new UMEventArgs(mCtx, "msg", result.toString()));
			}
		}
	}
	
	/**
	 * Treats a status 1 result as the appid to open. In both cases the caller's callback, if
	 * given, gets the same status and result after the activity start or the message.
	 */
	private static class OpenPageCB2 implements SimpleCallback {
		private UMActivity mCtx = null;
		private SimpleCallback mCallback = null;
		private String mStart = "";
		public OpenPageCB2(UMActivity ctx, String start, SimpleCallback callback) {
			this.mCtx = ctx;
			this.mStart = start;
			this.mCallback = callback;
		}
		
		@Override
		public void callback(int Status, Object result) {
			Log.d(TAG, StringFormat.format("OpenPageCB2 - [{0}]{1}", Status, result));

			mCtx.DismissSpinner();
			if (Status == 1) {
				Intent intent = new Intent(mCtx, NWWindowActivity.class);
				intent.putExtra("appid", result.toString());
				intent.putExtra("page", mStart);
				mCtx.startActivity(intent);
			} else {
				mCtx.showMessage(result.toString());
			}
			if (this.mCallback != null) {
				this.mCallback.callback(Status, result);
			}
		}
	}

}
